/*
 * Shows the app's preference screen, built in onCreate from the settings XML resource.
 */
package org.ixrotor.ceditor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Settings extends PreferenceActivity
{
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.settings);
	}
}
