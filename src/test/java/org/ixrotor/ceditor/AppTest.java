/*
 * Base class for the Robolectric tests. Before each test it clears MainActivity's static fields by
 * reflection, so no document or recent list carries over from an earlier launch. launch starts the
 * activity from an intent and waits until the editor holds text. After each test it waits for the
 * app's own threads to end. waitFor drives the main looper by hand and polls, and subclasses use
 * it for everything asynchronous. text and write read the editor's content and create fixture
 * files.
 */
package org.ixrotor.ceditor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;
import com.myopicmobile.textwarrior.common.DocumentProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Launches MainActivity in Robolectric; its static state is reset before each test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest
{
	ActivityController<MainActivity> controller;
	MainActivity act;
	FreeScrollingTextField field;

	/**
	 * The names must match MainActivity's static fields; a renamed field makes getDeclaredField
	 * throw and every test fail. "tmp.c" is the name that a plain launch opens.
	 */
	@Before
	public void resetStatics() throws Exception
	{
		set("doc",null);
		set("fileSystem",null);
		set("newLast","tmp.c");
		set("loadHash",0);
		set("lastTime",0L);
	}

	/** Lets the app's own threads finish, so that none reaches into the next test. */
	@After
	public void settle()
	{
		// Matches threads by the package of their class. Thread subclasses from the app, such as
		// the lexer's anonymous worker or MainActivity.UpdateCodeThread, are waited for, while a
		// plain java.lang.Thread would not match.
		waitFor(() -> Thread.getAllStackTraces().keySet().stream()
			.noneMatch(t -> t.getClass().getName().matches("(org.ixrotor|com.myopicmobile).*")));
	}

	/**
	 * Static fields only, hence the null receiver.
	 */
	static void set(String name,Object value) throws Exception
	{
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null,value);
	}

	/**
	 * o is an instance, or null for a static field.
	 */
	static Object get(Object o,String name) throws Exception
	{
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	MainActivity launch(String action,File file)
	{
		Intent intent = new Intent(action);
		if(file != null)
			intent.setData(Uri.fromFile(file));
		// setup() takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(MainActivity.class,intent).setup();
		act = controller.get();
		field = act.textField;
		// Loading may finish off the UI thread. A length above 1 means at least one character
		// beyond the one that text() leaves out. A timeout here is not asserted.
		waitFor(() -> act.textField.createDocumentProvider().docLength() > 1);
		return act;
	}

	MainActivity launch()
	{
		return launch(Intent.ACTION_MAIN,null);
	}

	/** Runs the UI thread's tasks, delayed ones too, until the condition holds (10 s at most). */
	static boolean waitFor(BooleanSupplier condition)
	{
		// 200 rounds with 50 ms sleeps set the cap. On timeout it returns false and doesn't fail,
		// so callers assert the result where it matters.
		for(int i = 0;i < 200;i++)
		{
			// The queue runs before the check, so waitFor(() -> true) just flushes the pending UI
			// tasks once.
			ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
			if(condition.getAsBoolean())
				return true;
			try
			{
				Thread.sleep(50);
			}
			catch(InterruptedException e)
			{}
		}
		return false;
	}

	static void idle()
	{
		// Runs only the tasks due now; waitFor also runs delayed ones.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String text()
	{
		DocumentProvider d = field.createDocumentProvider();
		return d.subSequence(0,d.docLength() - 1);
	}

	static File write(File dir,String name,String text) throws Exception
	{
		File f = new File(dir,name);
		// Creates missing parent folders, so names such as "inc/sub/b.h" work.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(),text.getBytes("UTF-8"));
		return f;
	}
}
