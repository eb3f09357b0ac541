/*
 * Light palette in ColorScheme's order: token colours first, then the four interface colours.
 */
package com.myopicmobile.textwarrior.common;

public class ColorSchemeLight extends ColorScheme
{
	public ColorSchemeLight()
	{
		super(0xFF000000,0xFF0000C0,0xFF3F7F5F,0xFFA31515,0xFF808000,0xFF098658,
			0xFFFFFFFF,0xFFB5D5FF,0xFF000000,0x40FF0000);
	}
}
