package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's DrawerLayout (not served in a usable form): the first child
 * fills the layout and the child with layout_gravity start is a drawer over it, opened by a drag
 * from the start edge and closed by a drag back or closeDrawers().
 */
public class DrawerLayout extends FrameLayout
{
	public interface DrawerListener
	{
		void onDrawerOpened(View drawerView);
		void onDrawerClosed(View drawerView);
	}

	private DrawerListener listener;
	private boolean open;
	private boolean tracking;
	private float downX;

	public DrawerLayout(Context context,AttributeSet attrs)
	{
		super(context,attrs);
	}

	private View drawer()
	{
		for(int i = 0;i < getChildCount();i++)
		{
			View child = getChildAt(i);
			if(((LayoutParams)child.getLayoutParams()).gravity == Gravity.START)
				return child;
		}
		return null;
	}

	private void setOpen(boolean b)
	{
		View drawer = drawer();
		if(drawer == null || open == b)
			return;
		open = b;
		drawer.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		if(listener != null)
		{
			if(b)
				listener.onDrawerOpened(drawer);
			else
				listener.onDrawerClosed(drawer);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		View drawer = drawer();
		if(drawer != null)
			drawer.setVisibility(View.INVISIBLE);
	}

	public void setDrawerListener(DrawerListener listener)
	{
		this.listener = listener;
	}

	public boolean isDrawerOpen(int gravity)
	{
		// Gravity is ignored here; the library checks the drawer at that gravity.
		return open;
	}

	public void closeDrawers()
	{
		setOpen(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		if(e.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			downX = e.getX();
			tracking = open || downX < 20 * getResources().getDisplayMetrics().density;
		}
		return tracking && e.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(e.getX() - downX) > 8 * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		if(!tracking || drawer() == null)
			return false;
		float dx = e.getX() - downX;
		// Snaps open or shut without the library's slide animation.
		if(!open && dx > drawer().getWidth() / 3)
			setOpen(true);
		else if(open && dx < -drawer().getWidth() / 3)
			setOpen(false);
		return true;
	}
}
