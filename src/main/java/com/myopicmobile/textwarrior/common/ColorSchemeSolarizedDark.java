/*
 * Dark palette in ColorScheme's order: token colours first, then the four interface colours.
 */
package com.myopicmobile.textwarrior.common;

public class ColorSchemeSolarizedDark extends ColorScheme
{
	public ColorSchemeSolarizedDark()
	{
		super(0xFF839496,0xFF859900,0xFF586E75,0xFF2AA198,0xFFCB4B16,0xFFD33682,
			0xFF002B36,0xFF073642,0xFF93A1A1,0x60DC322F);
	}
}
