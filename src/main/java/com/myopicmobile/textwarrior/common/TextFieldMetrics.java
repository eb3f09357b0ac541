/*
 * Text measurement: the usable row width and the advance of each character.
 */
package com.myopicmobile.textwarrior.common;

public interface TextFieldMetrics
{
	int getRowWidth();
	int getAdvance(char c);
}
