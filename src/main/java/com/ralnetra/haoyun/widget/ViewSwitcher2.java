package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

/**
 * A ViewAnimator like android.widget.ViewSwitcher that also names the child before the displayed
 * one; both neighbours wrap around the children.
 */
public class ViewSwitcher2 extends ViewAnimator
{
	public ViewSwitcher2(Context context) {
		super(context);
	}

	public ViewSwitcher2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public View getPreviousView() {
		int count = getChildCount();
		// Adding count before the remainder keeps the index from going negative: with 3 children
		// and child 0 shown, (0 + 3 - 1) % 3 = 2.
		return getChildAt((getDisplayedChild() + count - 1) % count);
	}

	public View getNextView() {
		return getChildAt((getDisplayedChild() + 1) % getChildCount());
	}
}
