package unnamed;

import android.content.Context;

/**
 * Stand-in for the log hook of the on-device IDE that built the app: the app calls it first in
 * onCreate; here it does nothing.
 */
public final class LogCatBroadcaster
{
	public static void start(Context context)
	{
	}
}
