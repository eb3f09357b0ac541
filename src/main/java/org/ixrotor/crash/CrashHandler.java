/*
 * One shared handler that init installs and supplies with a context. The context gives both the
 * package info written in the report and the folder it goes in. Any failure while writing the
 * report is ignored, so the earlier handler still gets the exception.
 */
package org.ixrotor.crash;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Writes each uncaught exception to a crash file in the app's files folder, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler previous;
	private Context context;

	public static CrashHandler getInstance()
	{
		return instance;
	}

	public void init(Context context)
	{
		// Keeps the application context, so the handler holds no activity.
		this.context = context.getApplicationContext();
		// The guard lets init be called again. Without it, a second call would store this handler
		// as previous, and each crash would then recurse into itself.
		if(Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread,Throwable ex)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			// The millisecond timestamp in the name gives each crash its own file.
			PrintWriter out = new PrintWriter(new FileWriter(new File(context.getFilesDir(),"crash-" + System.currentTimeMillis() + ".txt")));
			out.println(new Date());
			out.println(info.versionName + " (" + info.versionCode + ")");
			ex.printStackTrace(out);
			out.close();
		}
		catch(Exception e)
		{}
		// Null when no handler was set before init; the exception then stops here.
		if(previous != null)
			previous.uncaughtException(thread,ex);
	}
}
