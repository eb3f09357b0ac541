/*
 * Tests a long press on a diagnostic row. It sends the row's text to a translation service over
 * HTTP, caches the answer and reports failures. diagnostics reserves a free local port and passes
 * it in through system properties, so nothing listens there until a test calls
 * TranslateService.start. The properties are cleared after each test so they do not leak into
 * later ones.
 */
package org.ixrotor.ceditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tool.trans.TranslateService;

public class TranslateTest extends AppTest
{
	int port;

	static String title()
	{
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	/** Opens a program with an undeclared name and shows its diagnostics. */
	ListView diagnostics() throws Exception
	{
		// Binding port 0 gets a free port, and closing the socket at once leaves it free for the
		// service or for a refused connection.
		try(ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		System.setProperty("trans.url","http://127.0.0.1:" + port + "/");
		System.setProperty("trans.appid","local");
		System.setProperty("trans.key","local");
		// The undeclared y gives the diagnostic at 3:9: the tab counts as one column, then "return
		// " takes seven, so y is at column 9.
		launch(Intent.ACTION_VIEW,write(RuntimeEnvironment.getApplication().getFilesDir(),"a.c","int main()\n{\n\treturn y;\n}\n"));
		// Lets launch work finish before the check item compiles the file.
		settle();
		act.onOptionsItemSelected(shadowOf(act).getOptionsMenu().findItem(R.id.check));
		assertTrue(waitFor(() -> title().startsWith("诊断信息")));
		return ShadowAlertDialog.getLatestAlertDialog().getListView();
	}

	@After
	public void clearProperties()
	{
		for(String k:new String[]{"url","appid","key"})
			System.clearProperty("trans." + k);
	}

	static void longPress(ListView list)
	{
		list.getOnItemLongClickListener().onItemLongClick(list,null,0,0);
	}

	@Test
	public void longPressTranslatesThenUsesCache() throws Exception
	{
		ListView list = diagnostics();
		TranslateService.start(port);
		longPress(list);
		assertTrue(waitFor(() -> title().equals("翻译结果")));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		String result = String.valueOf(shadowOf(first).getMessage());
		// The service translates word by word; the mark on the second line is added by the app.
		assertEquals("a.c:3:9: 错误: 使用的未声明的标识符 'y'\n(百度翻译)",result);
		TranslateService.stop();
		// With the service stopped, the second long press can only be answered from the cache,
		// which the toast confirms.
		longPress(list);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first));
		assertEquals("缓存的翻译结果",ShadowToast.getTextOfLatestToast());
		assertEquals(result,String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void serviceDownReportsErrorAndCachesNothing() throws Exception
	{
		longPress(diagnostics());
		// With nothing listening, the error shows in a toast naming ConnectException.
		assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast().contains("ConnectException")));
		settle();
		idle();
		assertEquals("翻译中...",title());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The dismissed wait dialog is still the latest, and no file starting with "fy" is
		// written, so the failure caches nothing.
		assertEquals(0,act.getFilesDir().list((d,n) -> n.startsWith("fy")).length);
	}
}
