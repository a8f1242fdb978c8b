package com.ralnetra.haoyun.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.ralnetra.haoyun.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of item views, with the current item in the centre. It can be dragged while
 * enabled and spun with scroll(). The items come from a WheelViewAdapter.
 */
public class WheelView extends View {

	/** Number of items shown when the layout does not fix the height */
	private static final int DEF_VISIBLE_ITEMS = 5;

	/**
	 * Scroller units per item. Animations run in these units, not pixels, so scroll() works
	 * before the wheel is laid out.
	 */
	private static final int UNITS_PER_ITEM = 1000;

	/** Delay between two animation frames, in ms */
	private static final int FRAME_DELAY = 16;

	/** Duration of the snap to the nearest item after a drag, in ms */
	private static final int JUSTIFY_DURATION = 300;

	private static final int HIGHLIGHT_COLOR = 0x30808080;
	private static final int HIGHLIGHT_LINE_COLOR = 0x80808080;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	/**
	 * How far the wheel is turned past currentItem, in items, from -0.5 to 0.5. Positive moves
	 * the next items up towards the centre.
	 */
	private float offset;
	private boolean cyclic;

	private Scroller scroller;
	/** Position (currentItem + offset) when the running scroll started */
	private float scrollStart;
	/**
	 * Frames are posted to the main thread, the only thread this view is touched on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private float lastTouchY;

	private int itemHeight;
	/** Parent passed to the adapter; the item views are not added to it */
	private LinearLayout itemsParent;
	/** Item views around the current item, and their slot (0 = centre, -1 = above, ...) */
	private final List<View> itemViews = new ArrayList<View>();
	/**
	 * Parallel to itemViews: the same index holds a view and its slot.
	 */
	private final List<Integer> itemSlots = new ArrayList<Integer>();
	private View measureView;
	private boolean itemsDirty = true;

	private final Paint highlightPaint = new Paint();
	private final Paint linePaint = new Paint();

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			// computeScrollOffset advances the scroller to this frame, so it must run before
			// getCurrY is read.
			boolean more = scroller.computeScrollOffset();
			// Set from the start each time, not by deltas, so a wheel that is not cyclic and
			// was stopped at an end by an overshoot stays there when the overshoot comes back.
			setPosition(scrollStart + scroller.getCurrY() / (float) UNITS_PER_ITEM);
			if (more && !scroller.isFinished()) {
				handler.postDelayed(this, FRAME_DELAY);
			} else {
				// The scroll ends on a whole item, so only rounding errors are left.
				offset = 0;
				invalidate();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		highlightPaint.setColor(HIGHLIGHT_COLOR);
		linePaint.setColor(HIGHLIGHT_LINE_COLOR);
	}

	/**
	 * Sets the items; the current item is reset to 0.
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// A frame still pending would otherwise set a position on the new items.
		stopScrolling();
		this.viewAdapter = viewAdapter;
		currentItem = 0;
		offset = 0;
		// The old view came from the old adapter, so it is not handed to the new one for reuse.
		measureView = null;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	/**
	 * @return the index of the item in the centre (during a scroll, the one passing it); 0 when
	 *         there are no items
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Puts the item at index in the centre at once, stopping any scroll. A cyclic wheel wraps
	 * index around; otherwise an index out of range is ignored, as it is when there are no items.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			// Java's remainder can be negative, so wrap is used: -1 on 12 items gives 11.
			index = wrap(index, count);
		} else if (index < 0 || index >= count) {
			return;
		}
		stopScrolling();
		offset = 0;
		// Only a change of item needs new item views; a change of offset is just drawn shifted.
		if (index != currentItem) {
			currentItem = index;
			itemsDirty = true;
		}
		invalidate();
	}

	/**
	 * A cyclic wheel shows the first item again after the last one.
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		// Cyclic or not decides which slots near the ends have items.
		itemsDirty = true;
		invalidate();
	}

	/**
	 * Sets the interpolator of scroll() and of the snap after a drag. It stops a running scroll.
	 */
	public void setInterpolator(Interpolator interpolator) {
		stopScrolling();
		offset = 0;
		// A Scroller takes its interpolator only when it is made.
		scroller = new Scroller(getContext(), interpolator);
		invalidate();
	}

	/**
	 * Turns the wheel by itemsToScroll items (a negative count turns it back) over time ms, so
	 * that it ends on an item. This works on a disabled wheel too. A wheel that is not cyclic
	 * stops at its first and last items.
	 */
	public void scroll(int itemsToScroll, int time) {
		// Subtracting the offset makes the scroll end on a whole item: with offset 0.3, scroll(2,
		// t) turns 1.7 items, from currentItem + 0.3 to currentItem + 2.
		startScrolling(itemsToScroll - offset, time);
	}

	private void startScrolling(float items, int time) {
		stopScrolling();
		scrollStart = currentItem + offset;
		// The distance is rounded to whole units, so 1.7 items becomes 1700.
		scroller.startScroll(0, 0, 0, Math.round(items * UNITS_PER_ITEM), time);
		handler.post(scrollStep);
	}

	private void stopScrolling() {
		handler.removeCallbacks(scrollStep);
		scroller.forceFinished(true);
	}

	/**
	 * Turns the wheel by items (fractions allowed).
	 */
	private void moveBy(float items) {
		setPosition(currentItem + offset + items);
	}

	/**
	 * Turns the wheel to position, in items (fractions allowed), and updates the current item.
	 * A click is played each time the current item changes, if sound effects are enabled.
	 */
	private void setPosition(float position) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (!cyclic) {
			// Without wrapping, the position is held between the first item (0) and the last
			// (count - 1).
			position = Math.max(0, Math.min(count - 1, position));
		}
		// Math.round rounds halves up, so offset stays from -0.5 up to but not including 0.5: 2.4
		// gives item 2 and offset 0.4, 2.5 gives item 3 and offset -0.5.
		int item = Math.round(position);
		offset = position - item;
		// Wrapped only after the offset is taken: 12.3 on 12 items gives item 0 and offset 0.3.
		if (cyclic) {
			item = wrap(item, count);
		}
		if (item != currentItem) {
			currentItem = item;
			itemsDirty = true;
			playSoundEffect(SoundEffectConstants.CLICK);
		}
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// The remainder keeps the sign of index (-13 % 12 = -1), so a negative result gets count
		// added.
		index %= count;
		return index < 0 ? index + count : index;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// itemHeight is 0 until the first measure, and a drag divides by it.
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0) {
			return false;
		}
		// The mask drops the pointer index bits, so a second finger's events do not match the
		// cases below.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastTouchY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				// Stops a scrolling parent from taking over the drag once it has started here.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastTouchY;
			lastTouchY = event.getY();
			// Dragging up brings the next items to the centre.
			moveBy(-dy / itemHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release the wheel eases back to the whole item in the centre.
			if (offset != 0) {
				startScrolling(-offset, JUSTIFY_DURATION);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScrolling();
		// A scroll stopped part way would leave the wheel between two items.
		offset = 0;
		super.onDetachedFromWindow();
	}

	/**
	 * The item height is the height of the current item's view. Without a fixed height the wheel
	 * shows DEF_VISIBLE_ITEMS items; without a fixed width it is as wide as that view.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		int itemWidth = 0;
		int newItemHeight = 0;
		if (getItemsCount() > 0) {
			// The same view is reused on each measure and sized for the current item only.
			measureView = getItemView(currentItem, measureView);
		}
		if (measureView != null) {
			int childWidthSpec;
			// With a fixed width the item is measured at the content width, as it is drawn, so its
			// text fits that width.
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0,
						MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding),
						MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			measureView.measure(childWidthSpec,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			itemWidth = measureView.getMeasuredWidth();
			newItemHeight = measureView.getMeasuredHeight();
		}
		// A new item height moves every slot, so the item views are rebuilt.
		if (newItemHeight != itemHeight) {
			itemHeight = newItemHeight;
			itemsDirty = true;
		}

		int width = Math.max(itemWidth + horizontalPadding, getSuggestedMinimumWidth());
		// With itemHeight = 60 and no padding, the wanted height is 60 * 5 = 300.
		int height = Math.max(itemHeight * DEF_VISIBLE_ITEMS + getPaddingTop()
				+ getPaddingBottom(), getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the number of visible slots and the width the items are laid out in.
		itemsDirty = true;
	}

	/**
	 * Gets the item views for the slots that can be seen, one more on each side for a partly
	 * turned wheel, reusing the old views, and lays each out as one item high.
	 */
	private void buildItems() {
		// The old views are copied before the list is cleared, so they can be offered back to the
		// adapter.
		List<View> recycled = new ArrayList<View>(itemViews);
		itemViews.clear();
		itemSlots.clear();
		// Cleared before the early return, so an empty wheel does not rebuild on every frame.
		itemsDirty = false;

		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int contentWidth = Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Slots needed above and below the centre, plus one for a partly turned wheel:
		// contentHeight = 300 and itemHeight = 60 give ceil(240 / 2 / 60) + 1 = 3, so slots -3 to
		// 3.
		int half = (int) Math.ceil((contentHeight - itemHeight) / 2f / itemHeight) + 1;

		int widthSpec = MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY);
		int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
		for (int slot = -half; slot <= half; slot++) {
			int index = currentItem + slot;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				// Near the ends of a wheel that is not cyclic, some slots stay empty.
				continue;
			}
			View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
			View view = getItemView(index, convertView);
			if (view == null) {
				continue;
			}
			view.measure(widthSpec, heightSpec);
			// Laid out at the origin; onDraw moves each view to its slot.
			view.layout(0, 0, contentWidth, itemHeight);
			itemViews.add(view);
			itemSlots.add(slot);
		}
	}

	/**
	 * Gets an item view from the adapter. A view without layout params gets some, since a
	 * TextView that has been measured fails in setText without them.
	 */
	private View getItemView(int index, View convertView) {
		View view = viewAdapter.getItem(index, convertView, itemsParent);
		if (view != null && view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		return view;
	}

	/**
	 * Draws the item views, moved by the offset, and a highlight over the centre slot.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		// Item views are rebuilt lazily, once per change, when the wheel is next drawn.
		if (itemsDirty) {
			buildItems();
		}

		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int top = getPaddingTop();
		int bottom = getHeight() - getPaddingBottom();
		// Top of the centre slot, which the highlight covers.
		float centreTop = top + (bottom - top - itemHeight) / 2f;

		canvas.save();
		// The extra item on each side is clipped at the padding.
		canvas.clipRect(left, top, right, bottom);
		for (int i = 0; i < itemViews.size(); i++) {
			canvas.save();
			// Subtracting the offset shifts all items together: offset 0.25 moves each one up a
			// quarter of an item.
			canvas.translate(left, centreTop + (itemSlots.get(i) - offset) * itemHeight);
			itemViews.get(i).draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		float centreBottom = centreTop + itemHeight;
		// Drawn after the items, so the highlight lies over the centre item.
		canvas.drawRect(left, centreTop, right, centreBottom, highlightPaint);
		canvas.drawLine(left, centreTop, right, centreTop, linePaint);
		canvas.drawLine(left, centreBottom, right, centreBottom, linePaint);
	}
}
