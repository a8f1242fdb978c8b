/*
 * Keeps a dot count, taken from the size attribute or setSize, and a current page index, then
 * draws one shared drawable that many times in a row. onMeasure and onDraw both space the dots
 * with getDotWidth, so the row that is measured is also the row that is drawn.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetra.haoyun.R;

/**
 * A row of page dots, centred; the dot of the current page is drawn in the selected state of the
 * indicatorImage drawable.
 */
public class PageIndicator extends View {

	private static final int[] SELECTED_STATE = { android.R.attr.state_selected };

	private Drawable _indicator;
	private int _size;
	private int _currentPage;

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator);
		_indicator = a.getDrawable(R.styleable.PageIndicator_indicatorImage);
		_size = a.getInt(R.styleable.PageIndicator_size, 0);
		a.recycle();
	}

	public void setSize(int size) {
		_size = size;
		// Layout is requested because the measured width depends on the count; setCurrentPage
		// changes no size, so it only invalidates.
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int page) {
		_currentPage = page;
		invalidate();
	}

	/** A dot's width with the gap after it. */
	private int getDotWidth() {
		return _indicator.getIntrinsicWidth() * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a drawable, the view measures to its padding alone.
		int w = _indicator == null ? 0 : _size * getDotWidth();
		int h = _indicator == null ? 0 : _indicator.getIntrinsicHeight();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (_indicator == null) {
			return;
		}
		int w = _indicator.getIntrinsicWidth();
		int h = _indicator.getIntrinsicHeight();
		// The trailing gap is left out before centring: with width 100, three dots of 10 and a
		// pitch of 20, left = (100 - 60 + 10) / 2 = 25, so the dots span 25 to 75.
		int left = (getWidth() - _size * getDotWidth() + w) / 2;
		int top = (getHeight() - h) / 2;
		for (int i = 0; i < _size; i++) {
			// The state is set again for every dot because all dots share one drawable.
			_indicator.setState(i == _currentPage ? SELECTED_STATE : EMPTY_STATE_SET);
			_indicator.setBounds(left, top, left + w, top + h);
			_indicator.draw(canvas);
			left += getDotWidth();
		}
	}
}
