package com.myopicmobile.textwarrior.android;

public class RecentFiles
{
	// a recently opened file and where the editor was in it
	public static class RecentFile
	{
		private final String name;
		private long time;
		/**
		 * Scroll in pixels and caret as a char offset. All are 0 until saveViewportSettings.
		 */
		private int x,y,caret;

		public RecentFile(String name)
		{
			this.name = name;
		}
		public String getFileName()
		{
			return name;
		}
		public int getCaretPosition()
		{
			return caret;
		}
		public int getScrollX()
		{
			return x;
		}
		public int getScrollY()
		{
			return y;
		}
		// time: the modification time of the file as loaded
		public void saveViewportSettings(long time,int scrollX,int scrollY,int caret)
		{
			this.time = time;
			x = scrollX;
			y = scrollY;
			this.caret = caret;
		}
		// a line of the saved list
		@Override
		public String toString()
		{
			// Five tab-separated fields, with the name last.
			return time + "\t" + x + "\t" + y + "\t" + caret + "\t" + name;
		}
	}
}
