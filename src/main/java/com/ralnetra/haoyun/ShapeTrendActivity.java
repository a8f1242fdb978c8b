/*
 * Shows weight and waist trend charts for one journal entry. Each chart has its own WebView that
 * loads the same bundled page and exposes a graph handler to JavaScript as "graphhandler". The
 * weight view's visibility holds the only record of which chart is active: GONE means waist. Every
 * tab switch, resume or dialog confirm runs updateWebView, updateTip and updateButton in that
 * order.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.shape.GraphHandler;
import com.ralnetra.haoyun.shape.WaistGraphHandler;
import com.ralnetra.haoyun.shape.WeightGraphHandler;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;

public class ShapeTrendActivity extends AbstractActivity
{
	private static final String TAG = ShapeTrendActivity.class.getSimpleName();
	private static final String URL_SHAPE_GRAPH = "file:///android_asset/shape_trend/shape_graph.html";
	protected static final int DIALOG_SET_SHAPE = 1;

	private long _journalId;
	private ImageButton _btnTrendWeight;
	private ImageButton _btnTrendWaist;
	private TextView _textTip;
	private ImageButton _btnBacktoJournal;
	private ImageButton _btnShapeInput;
	private ImageButton _btnWaistInput;
	private WebView _webviewWeight;
	private WebView _webviewWaist;
	private WeightGraphHandler _weightGraphHandler;
	private WaistGraphHandler _waistGraphHandler;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 得到要查看日志的id
		_journalId = getLongParam("journal_date");

		_btnTrendWeight = (ImageButton) findViewById(R.id.btn_trend_weight);
		_btnTrendWaist = (ImageButton) findViewById(R.id.btn_trend_waist);
		// Weight is the selected tab at start; the buttons' enabled state mirrors which chart is
		// active.
		_btnTrendWeight.setEnabled(false);
		_btnTrendWaist.setEnabled(true);

		_textTip = (TextView) findViewById(R.id.text_tip);

		_btnBacktoJournal = (ImageButton) findViewById(R.id.btn_backto_journal);
		_btnShapeInput = (ImageButton) findViewById(R.id.btn_shape_input);
		_btnWaistInput = (ImageButton) findViewById(R.id.btn_waist_input);

		_webviewWeight = (WebView) findViewById(R.id.webview_weight);
		_webviewWaist = (WebView) findViewById(R.id.webview_waist);

		// Each handler is kept in a field so the update methods can reload and query it later.
		initWebView(_webviewWeight, _weightGraphHandler = new WeightGraphHandler(this, _webviewWeight));
		initWebView(_webviewWaist, _waistGraphHandler = new WaistGraphHandler(this, _webviewWaist));

		updateWebView();
		updateTip();
		updateButton();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		updateWebView();
		updateTip();
		updateButton();
	}

	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

		switch (id)
		{
			// showDialog caches the dialog, so this builder runs only on the first request and the
			// same input view is reused after that.
			case DIALOG_SET_SHAPE:
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		        final View viewShape = inflater.inflate(R.layout.dialog_journal_shape,
		                null);
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setView(viewShape)
		            	.setPositiveButton(R.string.cancel,
		            			new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int id) {
		                    	dialog.cancel();
		                	}
				        })
		            	.setNegativeButton(R.string.ok,
		            			new DialogInterface.OnClickListener() {
		                	public void onClick(DialogInterface dialog, int which) {
		                		EditText editWeight = (EditText) viewShape.findViewById(R.id.edit_weight);
		                		EditText editWaist = (EditText) viewShape.findViewById(R.id.edit_waist);

		                		JournalDBHelper dbh = new JournalDBHelper(ShapeTrendActivity.this);
		                		Journal journal = dbh.getJournal(_journalId);
		                		// Weight is parsed as a decimal and waist as a whole number from
		                		// the typed text.
		                		double weight = StringUtils.toDouble(editWeight.getText().toString(), "0.0");
		                		int waist = StringUtils.toInt(editWaist.getText().toString());
		                		// The journal is written only when either value differs from the
		                		// stored one, so confirming unchanged input makes no database
		                		// write.
		                		if (weight != journal.getWeight() || waist != journal.getWaist())
		                		{
			                		journal.setWeight(weight);
			                		journal.setWaist(waist);
			                		dbh.insertOrUpdate(journal);

			                		_waistGraphHandler.reloadData();
		                		}

		                		// The active chart, tip and button are refreshed whether or not
		                		// anything was saved.
		                		updateWebView();
		                		updateTip();
		                		updateButton();

		                    	dialog.cancel();
		                	}
				        });
		        dialog = builder.create();
				break;
			}
			default:
			{
	            dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
    }

	private void initWebView(WebView webView, GraphHandler graphHandler)
	{
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        // JavaScript must be on for the page to reach the handler registered below under the name
        // graphhandler.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(graphHandler, "graphhandler");
        webView.requestFocusFromTouch();
        // Setting a plain WebViewClient keeps page loads inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
	}

	// 加载图表
	private void updateWebView()
	{
		// Handler data is refreshed before the page reloads, so calls the page makes to
		// graphhandler afterwards see current values.
		if (_webviewWeight.getVisibility() == View.GONE)
		{
			_waistGraphHandler.reloadData();
			_webviewWaist.clearView();
	        _webviewWaist.loadUrl(URL_SHAPE_GRAPH);
		}
		else
		{
			_weightGraphHandler.reloadData();
			_webviewWeight.clearView();
	        _webviewWeight.loadUrl(URL_SHAPE_GRAPH);
		}
	}

	/**
	 * In waist mode, the waist tip appears only when real waist data exists. In weight mode, real
	 * data plus an original plot and a stored height above 0 give the weight tip. Real data alone
	 * gives the standard tip, and no real data gives the generic prompt.
	 */
	private void updateTip()
	{
		if (_webviewWeight.getVisibility() == View.GONE)
		{
			if (_waistGraphHandler.hasRealPlot())
				_textTip.setText(R.string.shape_trend_tip_waist);
			else
				_textTip.setText(R.string.shape_trend_tip);
		}
		else
		{
			if (_weightGraphHandler.hasRealPlot())
			{
				if (_weightGraphHandler.hasOriginalPlot() &&
						SettingsUtils.getMom(getApplicationContext()).getHeight() > 0)
					_textTip.setText(R.string.shape_trend_tip_weight);
				else
					_textTip.setText(R.string.shape_trend_tip_weight_standard);
			}
			else
				_textTip.setText(R.string.shape_trend_tip);
		}
	}

	private void updateButton()
	{
		// All three buttons are hidden first, then exactly one is made visible: back-to-journal
		// when the checks below pass, otherwise the input button for the active chart.
		_btnBacktoJournal.setVisibility(View.GONE);
		_btnShapeInput.setVisibility(View.GONE);
		_btnWaistInput.setVisibility(View.GONE);

		if (_webviewWeight.getVisibility() == View.GONE)
		{
			if (_waistGraphHandler.hasPregnancyPlot())
				_btnBacktoJournal.setVisibility(View.VISIBLE);
			else
				_btnWaistInput.setVisibility(View.VISIBLE);
		}
		else
		{
			if (_weightGraphHandler.hasRealPlot())
			{
				if (_weightGraphHandler.hasOriginalPlot() &&
						SettingsUtils.getMom(getApplicationContext()).getHeight() > 0)
					_btnBacktoJournal.setVisibility(View.VISIBLE);
				else
					_btnShapeInput.setVisibility(View.VISIBLE);
			}
			else
				_btnShapeInput.setVisibility(View.VISIBLE);
		}
	}

	// 点击体重
	public void viewWeightGraph(View v)
	{
		// Both tab handlers log the same Switch event, then flip the tab states and visibilities
		// before running the three updates.
		tracker.trackEvent("Journal", "Trend", "Switch", 1);

		_btnTrendWeight.setEnabled(false);
		_btnTrendWaist.setEnabled(true);
        _webviewWeight.setVisibility(View.VISIBLE);
        _webviewWaist.setVisibility(View.GONE);
		updateWebView();
		updateTip();
		updateButton();
	}

	// 点击腰围
	public void viewWaistGraph(View v)
	{
		tracker.trackEvent("Journal", "Trend", "Switch", 1);

		_btnTrendWeight.setEnabled(true);
		_btnTrendWaist.setEnabled(false);
		_webviewWeight.setVisibility(View.GONE);
		_webviewWaist.setVisibility(View.VISIBLE);
		updateWebView();
		updateTip();
		updateButton();
	}

	// 返回日志详细
	public void backtoJournalActivity(View v)
	{
		finish();
	}

	// 打开孕前身材
	public void startMomOriginal(View view)
	{
		tracker.trackEvent("Journal", "Trend", "StatureBe4Preg", 1);

		startMomOriginalActivity(view);
	}

	public void setShape(View v)
	{
		tracker.trackEvent("Journal", "Weight", "", 1);
		tracker.trackEvent("Journal", "Stature", "", 1);

		// Opens the input dialog built and cached by onCreateDialog.
		showDialog(DIALOG_SET_SHAPE);
	}

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.shape_trend;
	}
}
