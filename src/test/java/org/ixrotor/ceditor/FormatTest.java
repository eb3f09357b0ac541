package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class FormatTest extends AppTest
{
	static final String BAD = "int  y=2;\nint main(){\n     int  x=1;\n  return   x;}\n";

	/** Opens BAD; with clangFormat, puts the real clang-format on external storage first, as on a device. */
	void open(boolean clangFormat) throws Exception
	{
		if(clangFormat)
		{
			File f = new File(Environment.getExternalStorageDirectory(),"clang-format");
			f.getParentFile().mkdirs();
			Files.copy(Paths.get("/usr/bin/clang-format").toRealPath(),f.toPath());
		}
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"a.c",BAD));
		assertTrue(waitFor(() -> text().equals(BAD)));
	}

	void indent()
	{
		act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(R.id.indent));
	}

	@Test
	public void indentFormatsAllAndUndoRestores() throws Exception
	{
		open(true);
		indent();
		assertEquals("int y = 2;\nint main() {\n  int x = 1;\n  return x;\n}\n",text());
		act.undo(null);
		assertEquals(BAD,text());
	}

	@Test
	public void enterFormatsThatLineOnly() throws Exception
	{
		open(true);
		field.moveCaret(BAD.indexOf("1;") + 2);
		field.onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_ENTER));
		assertEquals("int  y=2;\nint main(){\n  int x = 1;\n\n  return   x;}\n",text());
		assertEquals(text().indexOf("\n\n") + 1,field.getCaretPosition());
	}

	@Test
	public void indentWithoutClangFormatToasts() throws Exception
	{
		open(false);
		indent();
		assertEquals("clang-format未安装\nSDcard下找不到clang-format",ShadowToast.getTextOfLatestToast());
		assertEquals(BAD,text());
	}
}
