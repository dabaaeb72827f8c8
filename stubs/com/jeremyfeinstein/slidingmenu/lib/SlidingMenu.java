// Stand-in for the SlidingMenu library (not served): a small working replacement holding just
// what MainAfterActivity calls; the activity's content with a left and a right menu beside it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Unlike the library, nothing here follows a swipe, so a menu opens only through toggle or
 * showSecondaryMenu, and the content jumps aside at once with no slide animation.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int RIGHT = 1, LEFT_RIGHT = 2;
	public static final int SLIDING_WINDOW = 0;
	/** 0: left menu only, RIGHT: right menu only, LEFT_RIGHT: both. */
	private int mode;
	private int behindOffset;
	private int touchModeAbove;
	private float fadeDegree;
	private View menu;
	private View secondaryMenu;
	private View showing;
	private final FrameLayout above;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTouchModeAbove(int touchMode) {
		// Only stored: no drag ever opens a menu here, whatever the touch mode, while in the
		// library this mode decides where a swipe on the content may start one.
		touchModeAbove = touchMode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		if (menu != null) menu.setLayoutParams(menuParams(isLeft(menu)));
		if (secondaryMenu != null) secondaryMenu.setLayoutParams(menuParams(false));
	}

	public void setMode(int mode_) {
		mode = mode_;
	}

	public void setFadeDegree(float degree) {
		// Only stored: the menu is never faded while the content moves, unlike the library.
		fadeDegree = degree;
	}

	/** Left menu (the right one in mode RIGHT). */
	public void setMenu(View view) {
		menu = replace(menu, view, mode != RIGHT);
	}

	/** Right menu; a new one replaces the old. */
	public void setSecondaryMenu(View view) {
		secondaryMenu = replace(secondaryMenu, view, false);
	}

	/** Attach to the activity: its content goes above, the menus beside it. Both slide styles
	 *  (SLIDING_WINDOW, or 1 for content) move the content frame: the screens lay their own
	 *  toolbars in it. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup frame = (ViewGroup) activity.findViewById(android.R.id.content);
		while (frame.getChildCount() > 0) {
			View child = frame.getChildAt(0);
			frame.removeViewAt(0);
			above.addView(child);
		}
		frame.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Toggle: close an open menu, else show the main one. */
	public void toggle() {
		// Opens or closes at once, where the library's toggle animates the slide.
		if (isMenuShowing()) showContent();
		else show(menu);
	}

	/** Show the right menu (moves at once; the flag asked for an animation). */
	public void showSecondaryMenu(boolean animate) {
		show(secondaryMenu);
	}

	public boolean isMenuShowing() {
		return showing != null;
	}

	/** Close the menus and show the content. */
	public void showContent() {
		if (showing != null) showing.setVisibility(View.GONE);
		showing = null;
		above.setTranslationX(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a menu shows, a touch on the content closes it.
		return showing != null && touchesContent(event.getX());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (showing == null || !touchesContent(event.getX())) return false;
		if (event.getAction() == MotionEvent.ACTION_UP) showContent();
		return true;
	}

	private boolean touchesContent(float x) {
		return isLeft(showing) ? x >= getWidth() - behindOffset : x < behindOffset;
	}

	private void show(View view) {
		if (view == null) return;
		if (showing != null && showing != view) showing.setVisibility(View.GONE);
		showing = view;
		view.setVisibility(View.VISIBLE);
		slide();
	}

	/** Moves the content aside so that the showing menu sits beside it. */
	private void slide() {
		int shift = getWidth() - behindOffset;
		above.setTranslationX(isLeft(showing) ? shift : -shift);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (showing != null) slide();
	}

	private static boolean isLeft(View view) {
		return ((LayoutParams) view.getLayoutParams()).gravity == Gravity.LEFT;
	}

	private View replace(View old, View view, boolean left) {
		boolean wasShowing = old != null && old == showing;
		if (old != null) removeView(old);
		view.setVisibility(wasShowing ? View.VISIBLE : View.GONE);
		if (wasShowing) showing = view;
		addView(view, 0, menuParams(left));
		return view;
	}

	private LayoutParams menuParams(boolean left) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				left ? Gravity.LEFT : Gravity.RIGHT);
		if (left) params.rightMargin = behindOffset;
		else params.leftMargin = behindOffset;
		return params;
	}
}
