/*
 * Tests the editor view through synthetic touches and drawing. Taps move the caret, and long
 * presses select a word and open the edit action mode, whose numbered items copy, cut, paste,
 * widen the selection and select all. A selection handle can be dragged, error lines get a red
 * mark at the right edge, and IEditer draws its rows in coloured segments. press and item are also
 * used by EditorModelTest.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.IEditer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.ixrotor.EditCtrl;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EditorViewTest extends AppTest
{
	static void touch(View v,int action,long t,float x,float y)
	{
		// Down and up share downTime t, while each event's own time is the current uptime. x and y
		// are in the view's coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t,SystemClock.uptimeMillis(),action,x,y,0));
	}

	/** Touches column c of row r for ms milliseconds: a tap, or a long press when longer than its timeout. */
	static void press(MainActivity act,float c,int r,long ms)
	{
		// Columns are converted with the advance of 'm', so this holds for a monospaced font. For
		// example, c=4 with an advance of 20 gives x=80, and y is the middle of the row.
		float x = c * act.textField.getAdvance('m'),y = (r + 0.5f) * act.textField.row_Height();
		long t = SystemClock.uptimeMillis();
		touch(act.textField,MotionEvent.ACTION_DOWN,t,x,y);
		// Advancing the fake clock by ms fires the long-press timeout when ms exceeds it; these
		// tests use 50 for a tap and 1000 for a long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		touch(act.textField,MotionEvent.ACTION_UP,t,x,y);
		idle();
	}

	/** Clicks an item of the edit action mode. */
	static void item(MainActivity act,int id)
	{
		// Calls the callback directly; act.actionMode must already be open.
		act.editAction.onActionItemClicked(act.actionMode,act.actionMode.getMenu().findItem(id));
		idle();
	}

	String sel()
	{
		return text().substring(field.getSelectionStart(),field.getSelectionEnd());
	}

	@Test
	public void typingInsertsAtCaretAndIsUndone()
	{
		launch();
		String t = text();
		// Row 2, column 4 is just before main, so the typed text goes there.
		press(act,4,2,50);
		field.onCreateInputConnection(new EditorInfo()).commitText("ab",1);
		int c = t.indexOf("main");
		assertEquals(t.substring(0,c) + "ab" + t.substring(c),text());
		assertEquals(c + 2,field.getCaretPosition());
		// The long press opens the action mode, whose item 4 undoes the typing.
		press(act,0,4,1000);
		item(act,4);
		assertEquals(t,text());
	}

	@Test
	public void longPressSelectsWordAndItemsEdit() throws Exception
	{
		String t = "void f(){ if(x){ yy=1; } }\n";
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"b.c",t));
		assertTrue(waitFor(() -> text().equals(t)));
		// The file has one row, so the column equals the character index; pressing one character
		// into yy selects the word.
		press(act,t.indexOf("yy") + 1,0,1000);
		assertEquals("yy",sel());
		assertNotNull(act.actionMode);
		// As the assertions show, item 2 copies, 1 cuts, 3 pastes the cut text back, 6 widens the
		// selection to the next enclosing braces including them, and 0 selects everything.
		item(act,2);
		ClipboardManager cm = (ClipboardManager)act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("yy",cm.getPrimaryClip().getItemAt(0).getText().toString());
		item(act,1);
		assertEquals(t.replace("yy",""),text());
		item(act,3);
		assertEquals(t,text());
		item(act,6);
		assertEquals("{ yy=1; }",sel());
		item(act,6);
		assertEquals("{ if(x){ yy=1; } }",sel());
		item(act,0);
		assertEquals(t,sel());
		// a clip with no text (a link) leaves paste on, and pastes nothing
		cm.setPrimaryClip(ClipData.newRawUri("f",Uri.parse("https://localhost/a.c")));
		// invalidate rebuilds the menu, so paste's enabled state reflects the new clip.
		act.actionMode.invalidate();
		assertTrue(act.actionMode.getMenu().findItem(3).isEnabled());
		item(act,3);
		assertEquals(t,text());
	}

	@Test
	public void tapMovesCaretAndHandleDragExtendsSelection()
	{
		launch();
		String t = text();
		int l = t.indexOf("int main");
		press(act,4,2,50);
		assertEquals(l + 4,field.getCaretPosition());
		for(int ms:new int[]{50,1000})
		{
			// Row 3, column 4 is just below the caret, where handles are drawn (as the drag below
			// shows); neither a tap nor a long press there moves the caret.
			press(act,4,3,ms);
			assertEquals(l + 4,field.getCaretPosition());
		}
		// Column 5.5 falls inside main (columns 4 to 7), so a long press selects it.
		press(act,5.5f,2,1000);
		assertEquals("main",sel());
		Bitmap b = new EditCtrl().getright();
		int a = field.getAdvance('m'),h = field.row_Height();
		// Centre of the right handle: its left edge is at the selection end, column 8, and its top
		// at row 3's top, 3h. For example, with a=20, h=40 and a 40x40 bitmap, the centre is
		// (180,140).
		float x = 8 * a + b.getWidth() / 2,y = 3 * h + b.getHeight() / 2;
		long d = SystemClock.uptimeMillis();
		touch(field,MotionEvent.ACTION_DOWN,d,x,y);
		touch(field,MotionEvent.ACTION_MOVE,d,x + a,y);
		touch(field,MotionEvent.ACTION_MOVE,d,x + 2 * a,y);
		touch(field,MotionEvent.ACTION_UP,d,x + 2 * a,y);
		idle();
		// Dragging two advances to the right moves the end two characters, over "()".
		assertEquals("main()",sel());
	}

	boolean marked(int row)
	{
		Bitmap b = Bitmap.createBitmap(field.getWidth(),field.getHeight(),Bitmap.Config.ARGB_8888);
		field.draw(new Canvas(b));
		// Samples 2 px in from the right edge and 1 px below the row's top; the row counts as
		// marked when red exceeds green.
		int p = b.getPixel(field.getWidth() - 2,row * field.row_Height() + 1);
		return Color.red(p) > Color.green(p);
	}

	@Test
	public void errorLinesAreDrawnMarked() throws Exception
	{
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"e.c","int a;\nint b = c;\n"));
		assertTrue(waitFor(() -> marked(1)));
		assertFalse(marked(0) || marked(2));
	}

	@Test
	public void iediterDrawsSegmentsOnEachWholeRow()
	{
		launch();
		IEditer e = new IEditer(act,Robolectric.buildAttributeSet().build());
		e.onCreateInputConnection(new EditorInfo()).commitText("a\nb",1);
		e.setZoom(30);
		int h = e.row_Height();
		// The view is 3.5 rows tall, so rows 0 to 2 are whole and row 3 is cut off.
		e.layout(0,0,400,h * 7 / 2);
		List<String> seen = new ArrayList<>();
		e.draw(new Canvas(Bitmap.createBitmap(400,h * 7 / 2,Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawText(String s,float x,float y,Paint p)
			{
				// Everything after '(' is dropped so that only the start of each segment is
				// compared; y/h gives the row.
				seen.add(s.replaceAll("\\(.*","(") + " " + Integer.toHexString(p.getColor()) + " " + (int)y / h);
			}
		});
		StringBuilder x = new StringBuilder();
		// Each whole row gets three segments coloured by ARGB value: "Line (" in blue, "Hello" in
		// green and " World" in red. The partial row gets none. The typed "a" and "b" follow in
		// black on rows 0 and 1.
		for(int r = 0;r < 3;r++)
			x.append("Line ( ff0000ff " + r + ",Hello ff00ff00 " + r + ", World ffff0000 " + r + ",");
		assertEquals(x + "a ff000000 0,b ff000000 1",String.join(",",seen));
	}
}
