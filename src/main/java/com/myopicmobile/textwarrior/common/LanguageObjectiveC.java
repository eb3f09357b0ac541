/*
 * Builds its keyword list by appending Objective-C words to the inherited C string, and hands out
 * one lazily created shared instance.
 */
package com.myopicmobile.textwarrior.common;

public class LanguageObjectiveC extends Language
{
	private static Language i;

	private LanguageObjectiveC()
	{
		super(C + " interface implementation end protocol property self super id nil YES NO BOOL SEL");
	}
	public static Language getInstance()
	{
		if(i == null)
			i = new LanguageObjectiveC();
		return i;
	}
}
