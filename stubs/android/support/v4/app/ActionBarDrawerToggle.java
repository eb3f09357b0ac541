package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Stand-in for the support library's ActionBarDrawerToggle (not served in a usable form): the
 * drawer listener that MainActivity.DrawerToggle extends.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener
{
	/**
	 * Ignores its arguments, unlike the library toggle, which drives the action bar indicator.
	 */
	public ActionBarDrawerToggle(Activity activity,DrawerLayout drawerLayout,int drawerImageRes,int openDrawerContentDescRes,int closeDrawerContentDescRes)
	{
	}

	public void onDrawerOpened(View drawerView)
	{
	}

	public void onDrawerClosed(View drawerView)
	{
	}
}
