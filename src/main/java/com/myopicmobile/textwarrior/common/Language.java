/*
 * Holds a language's keyword set, built by splitting a space-separated list, and tells whether a
 * word is a keyword; isLineAStart accepts only '#'. C is the C keyword list, which subclasses use
 * as it is or extend.
 */
package com.myopicmobile.textwarrior.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public abstract class Language
{
	static final String C = "auto break case char const continue default do double else enum extern float for goto"
		+ " if inline int long register restrict return short signed sizeof static struct switch typedef union"
		+ " unsigned void volatile while _Bool _Complex _Imaginary";
	private final Set<String> words;

	// words: the keywords, separated by spaces
	protected Language(String words)
	{
		this.words = new HashSet<>(Arrays.asList(words.split(" ")));
	}
	public boolean isKeyword(String s)
	{
		return words.contains(s);
	}
	public boolean isLineAStart(char c)
	{
		return c == '#';
	}
}
