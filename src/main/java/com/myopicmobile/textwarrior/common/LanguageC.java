/*
 * Lazily created shared Language whose keywords are the C list.
 */
package com.myopicmobile.textwarrior.common;

public class LanguageC extends Language
{
	private static Language i;

	private LanguageC()
	{
		super(C);
	}
	public static Language getInstance()
	{
		if(i == null)
			i = new LanguageC();
		return i;
	}
}
