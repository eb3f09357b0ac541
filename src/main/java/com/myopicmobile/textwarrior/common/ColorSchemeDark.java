/*
 * Dark palette: six token colours, then background, selection, caret and error-line colours.
 */
package com.myopicmobile.textwarrior.common;

public class ColorSchemeDark extends ColorScheme
{
	public ColorSchemeDark()
	{
		super(0xFFE0E0E0,0xFF569CD6,0xFF6A9955,0xFFCE9178,0xFFC586C0,0xFFB5CEA8,
			0xFF000000,0xFF264F78,0xFFFFFFFF,0x60FF0000);
	}
}
