package com.ralnetra.haoyun.shape;

import android.content.Context;
import android.webkit.WebView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;

import java.util.Date;

/**
 * The journal's waists (cm) and the waist before pregnancy.
 */
public class WaistGraphHandler extends GraphHandler
{
	public WaistGraphHandler(Context context, WebView webView)
	{
		super(context, webView);
	}

	/**
	 * True when a due date is set and a waist was entered in pregnancy weeks 1 to 40.
	 */
	public boolean hasPregnancyPlot()
	{
		// The due date is read fresh on each call; only _journals comes from the last reloadData.
		Date dueDate = SettingsUtils.getMom(_context).getDueDate();
		if (dueDate == null)
			return false;

		for (Journal journal : _journals)
		{
			int week = PregnancyUtils.getBabyWeeks(dueDate, journal.getDate());
			// Only weeks 1 to 40 count; any other week result lies outside the pregnancy plot.
			if (week > 0 && week <= 40)
				return true;
		}
		return false;
	}

	@Override
	protected double valueOf(Journal journal)
	{
		return journal.getWaist();
	}

	@Override
	protected double originalOf(Mom mom)
	{
		return mom.getOriginalWaist();
	}

	@Override
	public String getUnit()
	{
		return Journal.CM;
	}
}
