/*
 * Checks startup: the default program, the drawer rows and options items, opening a file from a
 * VIEW intent, and the edge drag that opens the drawer and starts the settings action mode. It
 * also checks that settings returned from that mode are applied, that the what's-new dialog shows
 * once per stored version, and that the errmenu crash is written as a report. drag feeds raw touch
 * events through dispatchTouchEvent, so the drawer opens or closes by how far the touch moves.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.myopicmobile.textwarrior.common.ColorSchemeDark;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest
{
	@Test
	public void launchShowsDefaultProgram()
	{
		launch();
		assertTrue(text().startsWith("#include<stdio.h>"));
		assertTrue(text().contains("printf(\"Hello CIDE v1.0\\n\");"));
		ListAdapter menu = ((ListView)act.findViewById(R.id.mainListView)).getAdapter();
		StringBuilder items = new StringBuilder();
		// Reads only the first seven rows, the fixed file and search actions.
		for(int i = 0;i < 7;i++)
			items.append(((TextView)menu.getView(i,null,null).findViewById(android.R.id.text1)).getText());
		assertEquals("新建打开删除(当前文件）保存另存查找转到",items.toString());
		// Row 2's second line carries the recent-files label.
		assertEquals("最近",((TextView)menu.getView(2,null,null).findViewById(android.R.id.text2)).getText());
		Menu options = shadowOf(act).getOptionsMenu();
		for(int id:new int[]{R.id.check,R.id.info,R.id.nav,R.id.indent})
			assertNotNull(options.findItem(id));
	}

	@Test
	public void launchWithFileOpensIt() throws Exception
	{
		File file = write(RuntimeEnvironment.getApplication().getFilesDir(),"a.c","int x;\n");
		launch(Intent.ACTION_VIEW,file);
		assertTrue(waitFor(() -> text().equals("int x;\n")));
	}

	/**
	 * Sends down, two moves and up at y 300, 50 ms apart, so the drawer sees a drag with a
	 * midpoint step.
	 */
	static void drag(DrawerLayout drawer,float from,float to)
	{
		long t = SystemClock.uptimeMillis();
		drawer.dispatchTouchEvent(MotionEvent.obtain(t,t,MotionEvent.ACTION_DOWN,from,300,0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t,t + 50,MotionEvent.ACTION_MOVE,(from + to) / 2,300,0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t,t + 100,MotionEvent.ACTION_MOVE,to,300,0));
		drawer.dispatchTouchEvent(MotionEvent.obtain(t,t + 150,MotionEvent.ACTION_UP,to,300,0));
	}

	@Test
	public void drawerDragStartsSettingModeAndSettingsApply() throws Exception
	{
		launch();
		DrawerLayout drawer = (DrawerLayout)act.findViewById(R.id.DrawerLayout);
		// Starting at x 2 puts the touch at the start edge, where a closed drawer begins to track.
		drag(drawer,2,300);
		assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
		ActionMode mode = (ActionMode)get(act,"settingmode");
		assertNotNull(mode);
		((ActionMode.Callback)get(act,"setting")).onActionItemClicked(mode,mode.getMenu().findItem(R.id.setting));
		Intent started = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals(Settings.class.getName(),started.getComponent().getClassName());
		int rowHeight = field.row_Height();
		// Preferences are committed before the result arrives, so the result handler reads the new
		// word wrap, font size and theme.
		PreferenceManager.getDefaultSharedPreferences(act).edit().putBoolean("wordwrap",true)
			.putString("fontsize","24").putString("theme","1").commit();
		shadowOf(act).receiveResult(started,Activity.RESULT_OK,null);
		assertTrue(field.createDocumentProvider().isWordWrap());
		assertTrue(field.row_Height() > rowHeight);
		// Theme "1" shows up as the dark color scheme's background on the field.
		assertEquals(new ColorSchemeDark().getBackground(),((ColorDrawable)field.getBackground()).getColor());
		// Dragging back from x 200 to 2 closes the drawer, and closing clears the setting action
		// mode.
		drag(drawer,200,2);
		assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
		assertNull(get(act,"settingmode"));
	}

	@Test
	public void whatsNewShowsOncePerVersion()
	{
		launch();
		assertEquals(act.getString(R.string.whats_new),shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The seen version is stored under "ver", and the second launch compares against it.
		assertEquals(1,PreferenceManager.getDefaultSharedPreferences(act).getInt("ver",0));
		// Clears recorded dialogs so the null check sees only what the second launch shows.
		ShadowDialog.reset();
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void errmenuCrashIsRecorded() throws Exception
	{
		launch();
		try
		{
			// The errmenu item throws a NullPointerException out of onOptionsItemSelected, so
			// reaching fail() means no crash happened.
			act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(R.id.errmenu));
			fail();
		}
		catch(NullPointerException e)
		{
			// Hands the exception to the default handler as an uncaught crash would, which writes
			// the report file.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
		}
		File[] crashes = act.getFilesDir().listFiles((d,n) -> n.startsWith("crash"));
		String report = new String(Files.readAllBytes(crashes[0].toPath()),"UTF-8");
		// The report holds the exception's message and a stack frame in onOptionsItemSelected.
		assertTrue(report.contains("我故意的") && report.contains("at org.ixrotor.ceditor.MainActivity.onOptionsItemSelected"));
	}
}
