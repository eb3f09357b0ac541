package org.ixrotor.ceditor;

/**
 * Static, so every formatCode call reads the one value set last.
 */
public class format
{
	// 0: format the whole text; N > 0: line N only
	public static int lineNumber;
}
