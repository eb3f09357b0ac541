/*
 * Checks the indent menu item and the Enter key, which format C code with an external clang-format
 * binary. open copies the binary from /usr/bin on the host onto the emulated external storage, so
 * those tests need it installed there. Without the copy, indent only shows a toast and the text
 * stays as it was.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FormatTest extends AppTest
{
	/**
	 * Irregular spacing and indentation that clang-format must rewrite.
	 */
	static final String BAD = "int  y=2;\nint main(){\n     int  x=1;\n  return   x;}\n";

	/** Opens text as a.c; with clangFormat, puts the real clang-format on external storage first, as on a device. */
	void open(boolean clangFormat,String text) throws Exception
	{
		if(clangFormat)
		{
			File f = new File(Environment.getExternalStorageDirectory(),"clang-format");
			f.getParentFile().mkdirs();
			// toRealPath resolves a symlink, so the copy is the binary itself and not a link.
			Files.copy(Paths.get("/usr/bin/clang-format").toRealPath(),f.toPath());
		}
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"a.c",text));
		assertTrue(waitFor(() -> text().equals(text)));
	}

	void indent()
	{
		act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(R.id.indent));
	}

	@Test
	public void indentFormatsAllAndUndoRestores() throws Exception
	{
		open(true,BAD);
		indent();
		assertEquals("int y = 2;\nint main() {\n  int x = 1;\n  return x;\n}\n",text());
		// One undo brings back the whole original, so the formatting is a single undoable edit.
		act.undo(null);
		assertEquals(BAD,text());
	}

	/** clang-format splits the line above the caret and re-indents the next; the caret stays on the new line. */
	@Test
	public void enterFormatsThatLineOnly() throws Exception
	{
		String loop = "int main(void){\n  for(int i=0;i<3;i++) printf(\"%d\\n\", i);\n        return 0;\n}\n";
		open(true,loop);
		// Puts the caret right after the semicolon that ends the for line, just before its
		// newline.
		field.moveCaret(loop.indexOf(";\n        return") + 1);
		InputConnection ic = field.onCreateInputConnection(new EditorInfo());
		ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
		ic.commitText("puts(\"done\");",1);
		// Only the line above the caret is reformatted and split. The new line keeps no indent,
		// the return line becomes two spaces, and the first line stays unformatted.
		assertEquals("int main(void){\n  for (int i = 0; i < 3; i++)\n    printf(\"%d\\n\", i);\nputs(\"done\");\n  return 0;\n}\n",text());
	}

	@Test
	public void indentWithoutClangFormatToasts() throws Exception
	{
		open(false,BAD);
		indent();
		assertEquals("clang-format未安装\nSDcard下找不到clang-format",ShadowToast.getTextOfLatestToast());
		assertEquals(BAD,text());
	}
}
