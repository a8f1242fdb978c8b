/*
 * Predicts a baby's gender from the mother's age and a month, using twelve fixed lookup tables.
 * The test button reads both fields and shows an error dialog if the age is outside 18–45 or the
 * month outside 1–12. Otherwise it passes them to doTest, which picks the month's table, reads the
 * age's entry and shows a boy or girl image in a reusable result dialog. Help text, first-run
 * handling and ad display are wired through base-class hooks.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

public class BabyGenderActivity extends AbstractActivity {

	public static final String	BABY_IS_BOY				= "baby_is_boy";
	
	protected static final String HELP_FILE = "Gender.txt";

	// One entry per mother's age from 18 to 45; 1 means boy
    private static int[] Jan = new int[] {
        0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 1, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
        0, 1, 1, 0
    };

	private static int[] Feb = new int[] {
	    1, 0, 0, 0, 1, 1, 0, 1, 0, 1, 0, 1, 0, 0, 0, 1, 1, 1, 1, 0, 1, 0, 1, 0,
	    1, 0, 1, 1
	};
	
	private static int[] Mar = new int[] {
		0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 1, 1, 0, 1, 0, 1, 1, 0, 1, 0, 1,
		0, 1, 0, 1
	};
	
	private static int[] Apr = new int[] {
		1, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 0,
		1, 0, 1, 0
	};
	
	private static int[] May = new int[] {
		1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 0, 0, 1, 0, 1, 0, 0, 1, 
		0, 1, 1, 0
	};
	
	private static int[] Jun = new int[] {
		1, 1, 1, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 
		1, 0, 1, 0
	};
	
	private static int[] Jul = new int[] {
		1, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1, 
		0, 1, 0, 1
	};

	private static int[] Aug = new int[] {
		1, 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 0, 1, 0, 1, 
		1, 0, 1, 0
	};

	private static int[] Sep = new int[] {
		1, 1, 1, 0, 0, 1, 0, 1, 0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 0, 1, 0, 
		1, 1, 0, 1
	};
	
	private static int[] Oct = new int[] {
		1, 1, 0, 0, 0, 1, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 1, 0, 1, 
		0, 1, 1, 0
	};
	
	private static int[] Nov = new int[] {
		1, 1, 1, 0, 1, 1, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1, 0, 1, 0, 1, 0, 
		1, 1, 0, 1
	};
	
	private static int[] Dec = new int[] {
		0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 1, 
		0, 1, 0, 1
	};

	/**
	 * Keys 1 to 12 map month numbers straight to their tables, so doTest uses the entered month
	 * without conversion.
	 */
	private static Map<Integer, int[]> _secrets = new HashMap<Integer, int[]>();
	static {
		_secrets.put(1, Jan);
		_secrets.put(2, Feb);
		_secrets.put(3, Mar);
		_secrets.put(4, Apr);
		_secrets.put(5, May);
		_secrets.put(6, Jun);
		_secrets.put(7, Jul);
		_secrets.put(8, Aug);
		_secrets.put(9, Sep);
		_secrets.put(10, Oct);
		_secrets.put(11, Nov);
		_secrets.put(12, Dec);
	}

	private EditText _pregnancyAge;

	private EditText _pregnancyMonth;

	private AlertDialog _dialog;

	private AdView adView;
	
	/**
	 * Id passed to showDialog; onCreateDialog builds the matching input-error dialog.
	 */
	protected static final int DIALOG_INPUT_ERROR = 1;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.baby_gender;
	}

	@Override
	protected String getHelpTitle() {
		return this.getResources().getString(R.string.baby_gender);
	}
	
	@Override
	protected String getHelpFilename() {
		return HELP_FILE;
	}
	
	@Override
	protected String getFirstRunKey() {
		return "activity.baby_gender";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_pregnancyAge = (EditText) this.findViewById(R.id.text_pregnancy_age);
		_pregnancyMonth = (EditText) this
				.findViewById(R.id.text_pregnancy_month);

		final ImageButton btn = (ImageButton) this.findViewById(R.id.btn_test);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					tracker.trackEvent("BoyAndGirl", "StartTest", "", 1);

					int age = StringUtils.toInt(_pregnancyAge.getText()
							.toString());
					int month = StringUtils.toInt(_pregnancyMonth.getText()
							.toString());
					
					// These bounds match the tables: 28 entries cover ages 18 to 45, and only keys
					// 1 to 12 exist, so any value outside them would fail the lookup in doTest.
					if (age < 18 || age > 45 || month < 1 || month > 12) {
						showDialog(DIALOG_INPUT_ERROR);
					} else {
						BabyGenderActivity.this.doTest(age, month);
					}

				}
			});
		}
		
		firstRun();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch(id) {
			case DIALOG_INPUT_ERROR:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(this.getResources().getString(R.string.input_error))
					   .setMessage(this.getResources().getString(R.string.input_info_baby_gender))
					   .setPositiveButton(this.getResources().getString(R.string.ok), 
					       new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}
					  );
				dialog = builder.create();
				break;
			default:
				// Unknown ids fall through to the base implementation.
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	public void doTest(int age, int month) {
		// The age is shifted to a zero-based index, so age 25 in month 3 reads Mar[7]. An entry of
		// 1 means boy and anything else means girl.
		final boolean isBoy = (1 == _secrets.get(month)[age - 18]);

		// The dialog is built only once; later tests reuse it, only swap the image and show it
		// again.
		if (_dialog == null) {
			_dialog = new AlertDialog.Builder(this).create();
			_dialog.setCanceledOnTouchOutside(true);
			_dialog.show();
			// The layout is set after show(), once the alert has built its own content, so the
			// result layout is what appears and its views can be found below.
			_dialog.setContentView(R.layout.dialog_result);
			
			Button btn = (Button) _dialog.findViewById(R.id.btn_cancel); 
			if (btn != null) {
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_dialog != null) {
							// cancel only hides the dialog and keeps _dialog set, so the next test
							// reuses the same instance.
							_dialog.cancel();
						}
					}} );
			}
		}
		
		final ImageView imgResult = (ImageView) _dialog.findViewById(R.id.image_result);
		imgResult.setBackgroundResource(isBoy ? R.drawable.baby_gender_result_boy:
			R.drawable.baby_gender_result_girl);
		
		// On the first call the dialog is already showing from above; this reshows it on later
		// calls after it was cancelled.
		if ( !_dialog.isShowing() ) {
			_dialog.show();
		}
	}
	
	public void initGoogleAds(){
		adView = new AdView(this, new AdSize(mWidth, 50),
				"/YOUR_NETWORK_CODE/YOUR_BOYANDGIRL_AD_UNIT_ID");

		// bind the adView with layout
		RelativeLayout baseLayout = (RelativeLayout) this.findViewById(R.id.ads_container_ad);
		baseLayout.addView(adView);

		adView.loadAd(new AdRequest());
		adView.setAdListener(mAdListener);
	}
	
	@Override
	public void setAdsKey() {
		adsKey = "/YOUR_NETWORK_CODE/YOUR_BOYANDGIRL_AD_UNIT_ID";
	}
	
	public void resumeGoogleAds(){
		// With an ad view present, the ad container is hidden or shown to match
		// SettingsUtils.checkAdsEnable for adsKey; with no ad view nothing changes.
		boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		if(adView != null && !adsEnable){
			RelativeLayout adRelativeLayout = (RelativeLayout)this.findViewById(R.id.ads_container);
			adRelativeLayout.setVisibility(View.GONE);
		}else if(adView != null && adsEnable){
			RelativeLayout adRelativeLayout = (RelativeLayout)this.findViewById(R.id.ads_container);
			adRelativeLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void destoryGoogleAds(){
		if(adView != null){
			adView.destroy();
		}
	}
}
