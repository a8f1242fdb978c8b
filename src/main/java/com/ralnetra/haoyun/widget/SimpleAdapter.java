package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The app's own copy of android.widget.SimpleAdapter: each Map in the list is one row of the
 * given layout, and the value under from[i] is bound to the view with id to[i]. Unlike the
 * framework class, subclasses can read the data and get the row position in setViewText.
 */
public class SimpleAdapter extends BaseAdapter {

	/** The rows, held as given (not copied), so changes show after notifyDataSetChanged */
	protected List<? extends Map<String, ?>> mData;

	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;

	/**
	 * @param context the context the row views are inflated in
	 * @param data one Map per row
	 * @param resource the row layout; it must hold the views named in to
	 * @param from the Map keys to bind
	 * @param to the view ids the values of from go to, in the same order
	 */
	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is only one view type, so any convertView already has the row layout.
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent,
			int resource) {
		View v;
		if (convertView == null) {
			v = mInflater.inflate(resource, parent, false);
		} else {
			v = convertView;
		}

		bindView(position, v);

		return v;
	}

	/**
	 * A TextView gets the value as text (null as ""); an ImageView gets an Integer value as an
	 * image resource. Any other kind of view is an error.
	 */
	private void bindView(int position, View view) {
		final Map<String, ?> dataSet = mData.get(position);
		// A null row leaves a recycled view showing its old values.
		if (dataSet == null) {
			return;
		}

		final String[] from = mFrom;
		final int[] to = mTo;
		final int count = to.length;

		for (int i = 0; i < count; i++) {
			final View v = view.findViewById(to[i]);
			if (v == null) {
				continue;
			}
			final Object data = dataSet.get(from[i]);
			// Any non-null value is turned into text with toString, so numbers show as text.
			String text = data == null ? "" : data.toString();

			// TextView is checked first, so a Button or CheckBox, being a TextView, also gets
			// text.
			if (v instanceof TextView) {
				setViewText(position, (TextView) v, text);
			} else if (v instanceof ImageView) {
				// An image needs an Integer resource id; any other value, including null, throws.
				if (data instanceof Integer) {
					((ImageView) v).setImageResource((Integer) data);
				} else {
					throw new IllegalStateException(from[i] + " is bound to an ImageView but is "
							+ "not an Integer image resource");
				}
			} else {
				// Any view that is neither a TextView nor an ImageView throws here.
				throw new IllegalStateException(v.getClass().getName() + " is not a "
						+ "view that can be bound by this SimpleAdapter");
			}
		}
	}

	/**
	 * Called by bindView for each TextView of the row at position. Subclasses may restyle the
	 * view here; this sets the text only.
	 */
	public void setViewText(int position, TextView v, String text) {
		v.setText(text);
	}
}
