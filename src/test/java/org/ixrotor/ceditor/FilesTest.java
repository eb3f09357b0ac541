/*
 * Drives the editor's file workflows in Robolectric: new, open, save, save as, delete, recent
 * files, reload after an outside change, back, and the home and send actions. Each step goes
 * through the drawer list or through the latest alert dialog. The static helpers always act on the
 * most recent AlertDialog, so each step must leave the dialog it means to use as the latest one.
 * Test files are written under the "w" folder of the app's files directory. restart tears the
 * activity down and resets statics before launching again, so whatever a test expects after a
 * restart must have been stored outside static fields.
 */
package org.ixrotor.ceditor;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class FilesTest extends AppTest
{
	/**
	 * Files launched from this folder let the open dialog list their siblings, such as a.txt, b.c
	 * and the folder c.
	 */
	static File dir()
	{
		return new File(RuntimeEnvironment.getApplication().getFilesDir(),"w");
	}

	static AlertDialog dlg()
	{
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String msg()
	{
		return shadowOf(dlg()).getMessage().toString();
	}

	/**
	 * Idling after the click lets work posted by the click run before the next assertion reads the
	 * dialog or the text.
	 */
	static void press(int which)
	{
		dlg().getButton(which).performClick();
		idle();
	}

	static void tap(int pos)
	{
		// Passes pos as both the position and the id, with no row view.
		dlg().getListView().performItemClick(null,pos,pos);
	}

	/** The names in the file list of the latest dialog. */
	static String names()
	{
		ListAdapter a = dlg().getListView().getAdapter();
		String s = "";
		for(int i = 0;i < a.getCount();i++)
			s += ((TextView)a.getView(i,null,null).findViewById(android.R.id.text1)).getText().toString().substring(5) + " ";
		return s;
	}

	/**
	 * Rows follow the drawer order that LaunchTest checks: 0 new, 1 open, 2 delete current, 3
	 * save, 4 save as.
	 */
	void menu(int pos)
	{
		((ListView)act.findViewById(R.id.mainListView)).performItemClick(null,pos,pos);
	}

	String drawer(int pos)
	{
		View v = ((ListView)act.findViewById(R.id.mainListView)).getAdapter().getView(pos,null,null);
		// Gives "text1:text2" of a drawer row, for example "a.c:" followed by the absolute path
		// for a recent entry.
		return ((TextView)v.findViewById(android.R.id.text1)).getText() + ":" + ((TextView)v.findViewById(android.R.id.text2)).getText();
	}

	void type(String s)
	{
		// Commits through an input connection, as a keyboard does; this edit is what makes later
		// new, back and home actions ask to save.
		field.onCreateInputConnection(new EditorInfo()).commitText(s,1);
	}

	/** Stops the app and starts it again with the statics that a new process has. */
	void restart(String action,File file) throws Exception
	{
		controller.pause().stop().destroy();
		settle();
		// Runs tasks posted during teardown, delayed ones included, while the old statics still
		// exist, before resetStatics clears them.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		resetStatics();
		launch(action,file);
	}

	void home()
	{
		act.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
	}

	@Test
	public void newAfterEditAsksToSave()
	{
		launch();
		String t = text();
		type("x");
		menu(0);
		assertEquals("是否保存？",msg());
		// Declining the save prompt still starts the new document, whose text equals the default
		// shown at launch.
		press(BUTTON_NEGATIVE);
		assertEquals(t,text());
	}

	@Test
	public void openSaveSaveAsAndDelete() throws Exception
	{
		write(dir(),"a.txt","hi\n");
		// 2400 lines of 7 characters make 16800 characters, a file whose open shows the "处理中..."
		// wait dialog that this test checks.
		String big = "int x;\n".repeat(2400);
		File g = write(dir(),"c/g.c",big),n = new File(dir(),"n.c");
		launch(Intent.ACTION_VIEW,write(dir(),"b.c","int b;\n"));
		menu(1);
		assertEquals(".. c b.c a.txt ",names());
		// A long press on row 3 (a.txt) shows the file's contents in a toast.
		dlg().getListView().getOnItemLongClickListener().onItemLongClick(null,null,3,3);
		assertEquals("hi\n",ShadowToast.getTextOfLatestToast());
		// Tap 1 enters folder c, tap 0 goes back up, and the later two taps on row 1 enter c and
		// open g.c.
		tap(1);
		assertEquals(".. g.c ",names());
		tap(0);
		assertEquals(".. c b.c a.txt ",names());
		tap(1);
		tap(1);
		AlertDialog wait = dlg();
		assertEquals("处理中...",shadowOf(wait).getTitle());
		// Waits for both the loaded text and the wait dialog's dismissal, since the load finishes
		// off the main thread.
		assertTrue(waitFor(() -> text().equals(big) && !wait.isShowing()));
		type("x");
		menu(3);
		// Save writes to g.c because it is the current file; "x" comes first because the caret is
		// at offset 0 after opening.
		assertEquals("x" + big,Files.readString(g.toPath()));
		menu(4);
		// Row 0 in the save-as dialog goes up from c, so the new file is listed in, and created
		// in, the "w" folder.
		tap(0);
		// 是 asks for the name of the new file in the listed folder
		assertEquals(".. c b.c a.txt ",names());
		press(BUTTON_POSITIVE);
		((EditText)shadowOf(dlg()).getView()).setText("n.c");
		press(BUTTON_POSITIVE);
		assertEquals("x" + big,Files.readString(n.toPath()));
		// After save as, the delete row names the new file as the current one.
		assertEquals("删除(当前文件）:" + n.getAbsolutePath(),drawer(2));
		menu(2);
		assertEquals("删除文件?",msg());
		press(BUTTON_POSITIVE);
		assertFalse(n.exists());
	}

	/** 打开 lists the current file's folder as it is on disk, and a tap opens what is listed. */
	@Test
	public void openListsCurrentFolderAsOnDisk() throws Exception
	{
		write(dir(),"a/main.c","int a_main;\n");
		File x = write(dir(),"a/x.c","int x;\n");
		launch(Intent.ACTION_VIEW,write(dir(),"b/y.c","int y;\n"));
		menu(1);
		assertEquals(".. y.c ",names());
		write(dir(),"b/z.c","");
		menu(1);
		assertEquals(".. y.c z.c ",names());
		controller.newIntent(new Intent(Intent.ACTION_VIEW,Uri.fromFile(x)));
		assertTrue(waitFor(() -> text().equals("int x;\n")));
		menu(1);
		assertEquals(".. main.c x.c ",names());
		tap(1);
		assertTrue(waitFor(() -> text().equals("int a_main;\n")));
	}

	@Test
	public void recentFileReopensWithCaretAndScroll() throws Exception
	{
		// 90 lines of 153 characters make 13770 characters, so caret offset 1000 and a scroll to
		// (300,500) lie inside the text.
		String s = ("//" + "a".repeat(150) + "\n").repeat(90);
		File a = write(dir(),"a.c",s);
		write(dir(),"b.c","int b;\n");
		launch(Intent.ACTION_VIEW,a);
		field.moveCaret(1000);
		field.scrollTo(300,500);
		menu(1);
		// .. a.c b.c
		tap(2);
		assertTrue(waitFor(() -> text().equals("int b;\n")));
		restart(Intent.ACTION_MAIN,null);
		// After the restart, a.c is shown as recent entry row 8, past the fixed drawer rows.
		assertEquals("a.c:" + a.getAbsolutePath(),drawer(8));
		menu(8);
		assertTrue(waitFor(() -> text().equals(s)));
		assertEquals(1000,field.getCaretPosition());
		assertEquals(300,field.getScrollX());
		assertEquals(500,field.getScrollY());
	}

	@Test
	public void fileChangedOutsideAsksToReopen() throws Exception
	{
		File a = write(dir(),"a.c","int a;\n");
		launch(Intent.ACTION_VIEW,a);
		controller.pause();
		// Gives the file a modification time 5000 ms after the one seen at open, so the resume
		// sees it as changed.
		write(dir(),"a.c","int b;\n").setLastModified(a.lastModified() + 5000);
		controller.resume();
		assertEquals("重新打开？",msg());
		// In this dialog the negative button reloads the file from disk, as the following
		// assertion shows.
		press(BUTTON_NEGATIVE);
		assertTrue(waitFor(() -> text().equals("int b;\n")));
	}

	/** Back ends in finish() on a device; Robolectric's onBackPressed marks the activity finished without it. */
	@Test
	public void backAsksToSaveChanges() throws Exception
	{
		launch();
		act.finish();
		assertTrue(act.isFinishing());
		// Restarts because the first activity is already finishing; the typed edit then makes
		// finish() show the prompt and hold off finishing.
		restart(Intent.ACTION_MAIN,null);
		type("x");
		act.finish();
		assertEquals("是否保存？",msg());
		assertFalse(act.isFinishing());
		press(BUTTON_NEGATIVE);
		assertTrue(act.isFinishing());
	}

	@Test
	public void homeRunsInC4droidAndSendShares() throws Exception
	{
		launch();
		home();
		// The default document has no file, so home only toasts and opens the save prompt.
		assertEquals("先保存",ShadowToast.getTextOfLatestToast());
		assertEquals("是否保存？",shadowOf(dlg()).getTitle());
		// Send needs no file and shares the editor text as EXTRA_TEXT.
		act.send();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND,i.getAction());
		assertEquals(text(),i.getStringExtra(Intent.EXTRA_TEXT));
		File a = write(dir(),"a.c","int a;\n");
		restart(Intent.ACTION_VIEW,a);
		home();
		// A saved file without the compiler package installed gets a different toast.
		assertEquals("先安装C4droid",ShadowToast.getTextOfLatestToast());
		PackageInfo p = new PackageInfo();
		p.packageName = "com.n0n3m4.droidc";
		shadowOf(act.getPackageManager()).installPackage(p);
		// Restarts after registering the package; then home starts its CCompilerMain activity with
		// ACTION_VIEW on the file's Uri.
		restart(Intent.ACTION_VIEW,a);
		home();
		i = shadowOf(act).getNextStartedActivity();
		assertEquals("com.n0n3m4.droidc.CCompilerMain",i.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW,i.getAction());
		assertEquals(Uri.fromFile(a),i.getData());
	}
}
