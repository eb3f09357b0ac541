/*
 * Tests the editor model: lexer spans for the default C text and for a .cpp file, undo and redo
 * from the edit action mode, go-to-line, incremental find, backward find and replacement. Each
 * test launches MainActivity with its default text or a written file. It then compares text(), the
 * caret and the selection with offsets computed from the text as it was before. Touches and
 * action-mode clicks go through the EditorViewTest helpers.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.myopicmobile.textwarrior.common.Lexer;
import com.myopicmobile.textwarrior.common.Pair;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class EditorModelTest extends AppTest
{
	/** The token type of the span at the first s in the text. */
	int type(String s)
	{
		// The last span that starts at or before the first occurrence of s wins, since spans come
		// in ascending start order. The result is -1 only when s is absent.
		int o = text().indexOf(s),t = -1;
		for(Pair p:field.createDocumentProvider().getSpans())
			if(p.getFirst() <= o)
				t = p.getSecond();
		return t;
	}

	@Test
	public void spansFollowTokensAndLanguage() throws Exception
	{
		launch();
		// Polls because the spans come from the lexer thread some time after launch.
		assertTrue(waitFor(() -> type("return") == Lexer.KEYWORD));
		assertEquals(Lexer.PREPROCESSOR,type("#include"));
		assertEquals(Lexer.COMMENT,type("/*int"));
		assertEquals(Lexer.KEYWORD,type("int main"));
		assertEquals(Lexer.NORMAL,type("main"));
		assertEquals(Lexer.STRING,type("\"Hello"));
		assertEquals(Lexer.NUMBER,type("0;"));
		// Punctuation such as ';' gets NORMAL.
		assertEquals(Lexer.NORMAL,type(";\n}"));
		set("doc",null);
		// With doc cleared, the second launch loads the file and doesn't reuse the old document;
		// class must then be lexed as a keyword.
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"a.cpp","class A;\n"));
		assertTrue(waitFor(() -> type("class") == Lexer.KEYWORD));
	}

	@Test
	public void undoAndRedoItemsRestoreTextAndCaret()
	{
		launch();
		String t = text();
		// A long press at the start of row 4 opens the action mode. Items 4 (undo) and 5 (redo)
		// start disabled, since nothing has been edited yet.
		EditorViewTest.press(act,0,4,1000);
		Menu m = act.actionMode.getMenu();
		assertFalse(m.findItem(4).isEnabled() || m.findItem(5).isEnabled());
		int c = t.indexOf("  return");
		assertEquals(c,field.getCaretPosition());
		field.onCreateInputConnection(new EditorInfo()).commitText("go",1);
		// Polled because the menu's enabled state updates after the edit.
		assertTrue(waitFor(() -> m.findItem(4).isEnabled()));
		EditorViewTest.item(act,4);
		assertEquals(t,text());
		// Undo puts the caret back where the insertion began.
		assertEquals(c,field.getCaretPosition());
		assertTrue(waitFor(() -> m.findItem(5).isEnabled()));
		EditorViewTest.item(act,5);
		// Redo inserts "go" again and leaves the caret after it.
		assertEquals(t.substring(0,c) + "go" + t.substring(c),text());
		assertEquals(c + 2,field.getCaretPosition());
	}

	@Test
	public void findModeAndGotoLineDialog()
	{
		launch();
		String t = text();
		ListView menu = (ListView)act.findViewById(R.id.mainListView);
		// Main list item 6 opens the go-to-line dialog, and item 5 below opens the find bar.
		menu.performItemClick(null,6,6);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText)d.findViewById(R.id.gotolineEditText1)).setText("3");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		int l = t.indexOf("int main");
		assertEquals(l,field.getCaretPosition());
		menu.performItemClick(null,5,5);
		EditText box = (EditText)act.getWindow().getDecorView().findViewById(R.id.findEditText1);
		box.setText("(");
		// Find is incremental: setting the text selects the first '(' at or after the caret.
		assertTrue(waitFor(() -> field.getSelectionStart() == t.indexOf("(",l)));
		assertEquals(1,field.getSelectionEnd() - field.getSelectionStart());
		// The search action moves to the next match, the '(' of printf, 6 characters after its
		// start.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(waitFor(() -> field.getSelectionStart() == t.indexOf("printf(",l) + 6));
	}

	@Test
	public void findBackwardsReplaceAllAndReplaceSelection()
	{
		launch();
		String t = text();
		// A short press at the start of row 4 places the caret from which the backward search
		// begins.
		EditorViewTest.press(act,0,4,50);
		act.findBackwards("printf",false,false);
		assertTrue(waitFor(() -> field.getSelectionStart() == t.lastIndexOf("printf")));
		act.replaceSelection("puts");
		String u = t.replace("  printf","  puts");
		assertEquals(u,text());
		// The replace cleared the selection, so a second replace shows the no-selection toast and
		// leaves the text alone.
		act.replaceSelection("x");
		assertEquals("dialog_replace_no_selection",ShadowToast.getTextOfLatestToast());
		assertEquals(u,text());
		String v = u.replace("in","_");
		// Replaces every "in", for example include becomes "_clude", int becomes "_t" and main
		// becomes "ma_"; the caret ends just after puts.
		act.replaceAll("in","_",false,false);
		assertTrue(waitFor(() -> field.getCaretPosition() == v.indexOf("puts") + 4));
		assertEquals(v,text());
		EditorViewTest.press(act,0,4,1000);
		// One undo reverts the whole replaceAll, back to text u.
		EditorViewTest.item(act,4);
		assertEquals(u,text());
	}
}
