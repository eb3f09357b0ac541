/*
 * Supplies the Java keyword list to the lexer through one lazily created shared instance.
 */
package com.myopicmobile.textwarrior.common;

public class LanguageJava extends Language
{
	private static Language i;

	private LanguageJava()
	{
		super("abstract assert boolean break byte case catch char class const continue default do double else"
			+ " enum extends final finally float for goto if implements import instanceof int interface long native"
			+ " new package private protected public return short static strictfp super switch synchronized this"
			+ " throw throws transient try void volatile while true false null");
	}
	public static Language getInstance()
	{
		if(i == null)
			i = new LanguageJava();
		return i;
	}
	@Override
	public boolean isLineAStart(char c)
	{
		return false;
	}
}
