/*
 * Lazily created shared Language whose keywords are the C list plus C++ words such as class,
 * template, nullptr and constexpr.
 */
package com.myopicmobile.textwarrior.common;

public class LanguageCpp extends Language
{
	private static Language i;

	private LanguageCpp()
	{
		super(C + " bool true false class namespace template typename public private protected virtual new delete"
			+ " this operator friend using try catch throw explicit mutable nullptr override final constexpr");
	}
	public static Language getInstance()
	{
		if(i == null)
			i = new LanguageCpp();
		return i;
	}
}
