/*
 * Another palette: six token colours, then background, selection, caret and error line.
 */
package com.myopicmobile.textwarrior.common;

public class ColorSchemeObsidian extends ColorScheme
{
	public ColorSchemeObsidian()
	{
		super(0xFFE0E2E4,0xFF93C763,0xFF66747B,0xFFEC7600,0xFFA082BD,0xFFFFCD22,
			0xFF293134,0xFF404E51,0xFFE0E2E4,0x60FF0000);
	}
}
