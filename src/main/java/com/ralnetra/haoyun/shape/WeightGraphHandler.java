package com.ralnetra.haoyun.shape;

import android.content.Context;
import android.webkit.WebView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Mom;

/**
 * The journal's weights (kg) and the weight before pregnancy.
 */
public class WeightGraphHandler extends GraphHandler
{
	public WeightGraphHandler(Context context, WebView webView)
	{
		super(context, webView);
	}

	/**
	 * True when the mother has entered her weight before pregnancy.
	 */
	public boolean hasOriginalPlot()
	{
		// Meaningful only after reloadData has set the original; before that it reads 0 and this
		// returns false.
		return getOriginal() > 0;
	}

	@Override
	protected double valueOf(Journal journal)
	{
		return journal.getWeight();
	}

	@Override
	protected double originalOf(Mom mom)
	{
		return mom.getOriginalWeight();
	}

	@Override
	public String getUnit()
	{
		return Journal.KG;
	}
}
