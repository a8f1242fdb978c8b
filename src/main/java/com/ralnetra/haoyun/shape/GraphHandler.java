package com.ralnetra.haoyun.shape;

import android.content.Context;
import android.webkit.WebView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.util.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands one trend series to the page shape_trend/shape_graph.html, where it is the JavaScript
 * object "graphhandler": the journal's values by date (entries without a value are left out) and
 * the mother's pre-pregnancy figure (0 when she has not entered it). The page calls the public
 * getters after each load; reloadData must have run before.
 */
public abstract class GraphHandler
{
	protected Context _context;
	/**
	 * Holds only entries whose value is above 0, in the order getAllJournals returns them.
	 */
	protected List<Journal> _journals = new ArrayList<Journal>();
	private double _original;

	/**
	 * The page pulls its data through the getters, so the WebView is not kept.
	 */
	public GraphHandler(Context context, WebView webView)
	{
		_context = context;
	}

	public void reloadData()
	{
		// Cleared first, so a second reload does not duplicate the points.
		_journals.clear();
		for (Journal journal : new JournalDBHelper(_context).getAllJournals())
		{
			// A value of 0 or below counts as not entered and is not plotted.
			if (valueOf(journal) > 0)
				_journals.add(journal);
		}
		// Re-read on every reload, so an edited pre-pregnancy figure shows after the next call.
		_original = originalOf(SettingsUtils.getMom(_context));
	}

	/**
	 * True when at least one journal entry has a value to plot.
	 */
	public boolean hasRealPlot()
	{
		return !_journals.isEmpty();
	}

	protected abstract double valueOf(Journal journal);

	protected abstract double originalOf(Mom mom);

	// 以下方法由页面的JavaScript调用

	public abstract String getUnit();

	public int getCount()
	{
		return _journals.size();
	}

	/**
	 * The date of point index as "yyyy.MM.dd", in ascending order.
	 */
	public String getDate(int index)
	{
		return _journals.get(index).getDateText();
	}

	public double getValue(int index)
	{
		return valueOf(_journals.get(index));
	}

	public double getOriginal()
	{
		return _original;
	}
}
