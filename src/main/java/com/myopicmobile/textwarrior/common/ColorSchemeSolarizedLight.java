/*
 * Light palette: six token colours, then background, selection, caret and error-line colours.
 */
package com.myopicmobile.textwarrior.common;

public class ColorSchemeSolarizedLight extends ColorScheme
{
	public ColorSchemeSolarizedLight()
	{
		super(0xFF657B83,0xFF859900,0xFF93A1A1,0xFF2AA198,0xFFCB4B16,0xFFD33682,
			0xFFFDF6E3,0xFFEEE8D5,0xFF586E75,0x40DC322F);
	}
}
