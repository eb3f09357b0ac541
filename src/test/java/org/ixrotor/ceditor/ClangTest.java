/*
 * Tests the clang-backed features through MainActivity: diagnostics with error marks and fix-its,
 * navigation, symbol info, code completion and #include completion. Clang's answers come from a
 * parse on MainActivity.UpdateCodeThread. Each step therefore joins those threads and then runs
 * the main looper to deliver results, an order that menu, list and type wrap. Dialog titles and
 * toasts are matched by their displayed text. Error marks are checked by drawing the field to a
 * bitmap and comparing a row's left-edge pixel with the light scheme's background.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.myopicmobile.textwarrior.common.ColorSchemeLight;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.ixrotor.PopListView;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ClangTest extends AppTest
{
	/**
	 * Set by each test that types, before the first call to type.
	 */
	InputConnection ic;

	/** Waits for the parse that clang's answers come from. */
	static void join() throws Exception
	{
		// Joins each UpdateCodeThread alive at the time of the scan. A thread started later is
		// missed, which is why type joins twice.
		for(Thread t:Thread.getAllStackTraces().keySet())
			if(t instanceof MainActivity.UpdateCodeThread)
				t.join();
	}

	void menu(int id) throws Exception
	{
		// Flushes pending UI tasks first, so a parse they start is also joined before the item is
		// clicked.
		waitFor(() -> true);
		join();
		act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(id));
	}

	ListView list(int id,String title) throws Exception
	{
		menu(id);
		// The dialog may appear only after queued tasks run, hence the polling. R.id.nav and
		// R.id.info open lists with the same title.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
			&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith(title)));
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	static String row(ListView l,int i,int id)
	{
		// Builds a fresh row from the adapter to read its text, without relying on the ListView's
		// own layout.
		return ((TextView)l.getAdapter().getView(i,null,l).findViewById(id)).getText().toString();
	}

	/** Types s, lets the completion request start and its parse finish, then runs the due tasks;
	 *  a parse already running when s comes ends in a second one for s. */
	void type(String s) throws Exception
	{
		ic.commitText(s,1);
		// Advancing the fake clock by 200 ms makes delayed posts due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		join();
		idle();
		// A second round, because the result of the first parse can lead to another parse whose
		// answer must also be delivered.
		join();
		idle();
	}

	PopupWindow popup()
	{
		// The latest popup shown anywhere in the application, which here is the completion popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The names listed in the completion popup, ',' after each. */
	String listed()
	{
		ListView l = (ListView)popup().getContentView().findViewById(R.id.popListView);
		String s = "";
		for(int i = 0;i < l.getCount();i++)
			s += row(l,i,R.id.text1) + ",";
		// Every name is followed by a comma, so a check like contains(",printf,") matches a whole
		// name and not a prefix; only the first name lacks a leading comma.
		return s;
	}

	/**
	 * Clicks the first row whose name matches exactly. If there is none it does nothing, and the
	 * assertions that follow catch that.
	 */
	void choose(String name)
	{
		ListView l = (ListView)popup().getContentView().findViewById(R.id.popListView);
		for(int i = 0;i < l.getCount();i++)
			if(row(l,i,R.id.text1).equals(name))
			{
				l.performItemClick(l.getAdapter().getView(i,null,l),i,i);
				return;
			}
	}

	int pixel(int line)
	{
		Bitmap b = Bitmap.createBitmap(field.getWidth(),field.getHeight(),Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(b));
		// Samples x=1 at the middle of the given row, in view coordinates with no scroll. For
		// example, with row height 40, row 2 is sampled at y=100.
		return b.getPixel(1,line * field.row_Height() + field.row_Height() / 2);
	}

	@Test
	public void diagnosticsListMarkAndJump() throws Exception
	{
		File f = write(RuntimeEnvironment.getApplication().getFilesDir(),"d.c",
			"#include<stdio.h>\nint main(){\n  /*中*/foo = 1;\n  printf(\"x\")\n  return 0;\n}\n");
		launch(Intent.ACTION_VIEW,f);
		int bg = new ColorSchemeLight().getBackground();
		// Polls until the diagnostics mark row 2, the foo line. Row 4, the return line, stays
		// unmarked.
		assertTrue(waitFor(() -> pixel(2) != bg));
		assertEquals(bg,pixel(4));
		ListView d = list(R.id.check,"诊断信息");
		assertEquals("d.c:3:10: error: use of undeclared identifier 'foo'",row(d,0,android.R.id.text1));
		d.performItemClick(null,0,0);
		// Jumping puts the caret right after the identifier.
		assertEquals(text().indexOf("foo") + 3,field.getCaretPosition());
		// Row 3, the printf line missing its ';', is still marked after the jump.
		assertNotEquals(bg,pixel(3));
		// Clicking the second entry applies its fix-it, which adds the ';' after printf("x").
		list(R.id.check,"诊断信息").performItemClick(null,1,1);
		assertTrue(text().contains("  printf(\"x\");\n"));
		// the fix-it is re-parsed with nothing typed
		assertTrue(waitFor(() -> pixel(3) == bg));
	}

	@Test
	public void cleanProgramNavigationAndInfo() throws Exception
	{
		launch();
		menu(R.id.check);
		// The default program has no problems, so check gives only the toast.
		assertTrue(waitFor(() -> "没有问题".equals(ShadowToast.getTextOfLatestToast())));
		ListView l = list(R.id.nav,"导航");
		assertEquals("main",row(l,0,android.R.id.text1));
		// The second row gives the file, line and column of the declaration; main is on the third
		// line of the default text at column 5.
		assertTrue(row(l,0,android.R.id.text2).endsWith("tmp.c:3:5"));
		l.performItemClick(null,0,0);
		assertEquals(text().indexOf("main") + 4,field.getCaretPosition());
		// Caret two characters into printf, so symbol info describes printf.
		field.moveCaret(text().indexOf("printf(\"") + 2);
		l = list(R.id.info,"导航");
		// The text is a kind mark and the type "int (...)", then on the next line a path ending in
		// stdio.h with line and column.
		assertTrue(row(l,0,android.R.id.text2).matches("(?s)函 int \\(.*\\)\n.*/stdio.h:\\d+:\\d+"));
	}

	@Test
	public void completionPopsFiltersAndInserts() throws Exception
	{
		launch();
		ic = field.onCreateInputConnection(new EditorInfo());
		// Caret right after the ';' that ends the printf line.
		field.moveCaret(text().indexOf(";\n  return") + 1);
		type("\n  pri");
		assertTrue(popup().isShowing());
		assertTrue(listed().contains(",printf,"));
		// Arrow up hides the popup. After arrow down, typing "n" shows it again for the longer
		// prefix "prin".
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(popup().isShowing());
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_DPAD_DOWN));
		type("n");
		assertTrue(popup().isShowing());
		choose("printf");
		assertFalse(popup().isShowing());
		// The chosen name replaces "prin" with "printf()", and the caret lands between the
		// parentheses: 2 spaces, 6 letters and '(' make 9.
		assertEquals(text().indexOf("  printf();\n  return") + 9,field.getCaretPosition());
		// an entry without a kind shows its whole text as the name
		PopListView p = (PopListView)get(act,"pop");
		p.list(Arrays.asList("plain"));
		p.pop("");
		// Lets the popup appear before it is read.
		idle();
		assertEquals("plain,",listed());
	}

	/** The popup's top against the caret row's bottom edge, both on the screen. */
	int belowCaret()
	{
		int[] loc = new int[2];
		field.getLocationOnScreen(loc);
		int y = ((WindowManager.LayoutParams)popup().getContentView().getRootView().getLayoutParams()).y;
		// Caret row bottom on screen = field top + h*(row+1) - scrollY. For example, with field
		// top 100, h=40, caret row 21 and scrollY 480, the edge is at 100+880-480=500, so a popup
		// at y=500 gives 0.
		return y - loc[1] - field.row_Height() * (field.getCaretRow() + 1) + field.getScrollY();
	}

	@Test
	public void popupOnLowerHalfScrollsAndSitsBelowCaret() throws Exception
	{
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"p.c",
			"int value;\n".repeat(20) + "int main(){\n  \n}\n"));
		ic = field.onCreateInputConnection(new EditorInfo());
		field.moveCaret(text().indexOf("  \n") + 2);
		type("val");
		assertTrue(popup().isShowing());
		// After scrolling, the bottom of the caret row sits exactly at half the field's height.
		assertEquals(field.getHeight() / 2,field.row_Height() * (field.getCaretRow() + 1) - field.getScrollY());
		assertEquals(0,belowCaret());
		// the keyboard's layout change places it anew
		field.scrollTo(0,0);
		View c = act.findViewById(android.R.id.content);
		// Shrinking the content by one pixel causes the layout change; after scrollTo(0,0) the
		// popup must again sit right below the caret.
		c.layout(c.getLeft(),c.getTop(),c.getRight(),c.getBottom() - 1);
		assertEquals(0,belowCaret());
	}

	@Test
	public void includeCompletionListsFoldersAndHeaders() throws Exception
	{
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(),"w");
		write(dir,"inc/a.h","");
		write(dir,"inc/sub/b.h","");
		launch(Intent.ACTION_VIEW,write(dir,"i.c","#include <>\n"));
		((ListView)act.findViewById(R.id.mainListView)).performItemClick(null,1,1);
		// Long-pressing the second dialog entry adds a folder to the include list, as the toast
		// says. The listing below shows that the folder added is inc.
		ListView l = ShadowAlertDialog.getLatestAlertDialog().getListView();
		l.getOnItemLongClickListener().onItemLongClick(l,null,1,1);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已加入Includes列表"));
		ic = field.onCreateInputConnection(new EditorInfo());
		// Offset 10 is between '<' and '>' in "#include <>".
		field.moveCaret(10);
		type("a");
		// Typing and then deleting 'a' leaves an empty name, so the whole of inc is listed in
		// sorted order, with folders given a trailing '/'.
		ic.deleteSurroundingText(1,0);
		assertEquals("a.h,sub/,",listed());
		choose("sub/");
		// Choosing a folder keeps the popup open and lists that folder's entries.
		assertTrue(popup().isShowing());
		assertEquals("b.h,",listed());
		choose("b.h");
		assertEquals("#include <sub/b.h>\n",text());
	}
}
