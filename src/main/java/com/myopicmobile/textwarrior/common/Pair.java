/*
 * Immutable pair of ints; the lexer stores a span as (start offset, token type).
 */
package com.myopicmobile.textwarrior.common;

public class Pair
{
	private final int first,second;

	public Pair(int first,int second)
	{
		this.first = first;
		this.second = second;
	}
	public int getFirst()
	{
		return first;
	}
	public int getSecond()
	{
		return second;
	}
}
