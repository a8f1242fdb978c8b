package com.ralnetra.haoyun.widget.wheel.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are single-line, centred TextViews. Subclasses give the text of
 * each item and the item count.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Text colour of the items */
	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	/** Text size of the items, in sp */
	private static final int DEFAULT_TEXT_SIZE = 24;

	/** Space above and below the text of an item, in dp */
	private static final int ITEM_PADDING = 6;

	private Context context;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @return the text of the item at index, or null if there is none
	 */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView skips the null returned for an index out of range.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView view;
		// Only a TextView is reused; any other convertView is replaced by a new one.
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = createTextView();
		}
		CharSequence text = getItemText(index);
		// Null is shown as empty, so a reused view does not keep its old text.
		view.setText(text == null ? "" : text);
		return view;
	}

	private TextView createTextView() {
		TextView view = new TextView(context);
		// dp to pixels, rounded to the nearest: 6 dp at density 1.5 gives 9 px.
		int padding = (int) (ITEM_PADDING * context.getResources().getDisplayMetrics().density
				+ 0.5f);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(DEFAULT_TEXT_COLOR);
		// One-argument setTextSize takes sp.
		view.setTextSize(DEFAULT_TEXT_SIZE);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		// setLines, not setSingleLine: a single-line view centres its text on a very wide line,
		// out of sight until a window scrolls it in, and the wheel draws its items without one.
		view.setLines(1);
		view.setEllipsize(TextUtils.TruncateAt.END);
		return view;
	}
}
