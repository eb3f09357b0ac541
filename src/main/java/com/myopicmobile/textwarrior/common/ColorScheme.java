package com.myopicmobile.textwarrior.common;

public abstract class ColorScheme
{
	private final int[] c;

	// ARGB colours: normal, keyword, comment, string, preprocessor, number (the Lexer types),
	// then background, selection, caret, error line
	protected ColorScheme(int... c)
	{
		// Needs at least ten entries, or the getters throw ArrayIndexOutOfBoundsException.
		this.c = c;
	}
	public int getColor(int tokenType)
	{
		// Only types 0 to 5 are token colours. Higher indexes return the view colours.
		return c[tokenType];
	}
	public int getBackground()
	{
		return c[6];
	}
	public int getSelection()
	{
		return c[7];
	}
	public int getCaret()
	{
		return c[8];
	}
	public int getErrorLine()
	{
		return c[9];
	}
}
