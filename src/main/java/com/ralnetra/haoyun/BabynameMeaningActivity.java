/*
 * Shows the details of one baby name, which arrives as the "baby_name" extra. loadData reads two
 * raw JSON resources: it finds the matching entry in the names file, and it parses every section
 * of the rankings file into a sorted array. updateView then fills in the gender icon, names,
 * meaning, the formatted famous-people text and the per-year ranks. If no entry matches, _babyname
 * stays null and updateView, addToFavorite and setBabyName do nothing. The two action buttons
 * either add the name to the favourites database or set it as the stored baby's name, and each
 * result is reported in a dialog. Overrides of the AbstractActivity ad hooks build a banner and
 * show or hide its container.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Babyname;
import com.ralnetra.haoyun.bean.BabynameRanking;
import com.ralnetra.haoyun.db.BabynameFavoritedDBHelper;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Baby name meaning activity
 * 
 */
public class BabynameMeaningActivity extends AbstractActivity {

	private static final String TAG = BabynameMeaningActivity.class
			.getSimpleName();

	/**
	 * Same key the favourites list puts in its bundle.
	 */
	public static final String KEY_BABY_NAME = "baby_name";

	/**
	 * One dialog id per outcome of addToFavorite or setBabyName, each built in onCreateDialog.
	 */
	protected static final int DIALOG_ADD_TO_FAVORITE_EXIST = 1;
	protected static final int DIALOG_ADD_TO_FAVORITE_SUCCESS = 2;
	protected static final int DIALOG_ADD_TO_FAVORITE_FAILED = 3;
	protected static final int DIALOG_SET_BABY_NAME_SUCCESS = 4;
	protected static final int DIALOG_SET_BABY_NAME_FAILED = 5;

	private BabynameFavoritedDBHelper _dbHelper = new BabynameFavoritedDBHelper(
			this);
	private Babyname _babyname;
	private String _name;

	private TextView _textName;
	private TextView _textChineseName;
	private ImageView _imageGender;
	private TextView _textMeaning;
	private TextView _texFamousTitle;
	private TextView _textFamousPeople;
	private TextView _textRankings;

	/**
	 * Sorted by BabynameRanking's natural order. updateView treats the last element as the latest
	 * year.
	 */
	private BabynameRanking[] _babynameRankings;

	/**
	 * The first %d is the year and %02d is the rank, so a rank of 7 prints as "07", while a rank
	 * of 123 prints in full. The latest-year template also shows the rank in orange.
	 */
	private static final String RANKING_LATEST_TEMPLATE = "%d排行&nbsp;&nbsp;第 <font color=\"#ff4500\"><b>%02d</b></font> 位";
	private static final String RANKING_TEMPLATE = "%d排行&nbsp;&nbsp;第 <b>%02d</b> 位";
	private static final String FAMOUS_TITLE = "哪些名人叫 <font color=\"#ff4500\">%s</font>";

	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_name = getStringParam(KEY_BABY_NAME);

		_imageGender = (ImageView) findViewById(R.id.image_gender);
		_textName = (TextView) findViewById(R.id.text_name);
		_textChineseName = (TextView) findViewById(R.id.text_chinese_name);
		_textMeaning = (TextView) findViewById(R.id.text_meaning);
		_texFamousTitle = (TextView) findViewById(R.id.text_famous_title);
		_textFamousPeople = (TextView) findViewById(R.id.text_famous_people);
		_textRankings = (TextView) findViewById(R.id.text_rankings);

		// Must run before updateView, which reads _babyname and _babynameRankings.
		loadData();

		updateView();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder;
		switch (id) {
		case DIALOG_ADD_TO_FAVORITE_EXIST:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_babyname_add_to_favorite_exist)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_ADD_TO_FAVORITE_SUCCESS:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_babyname_add_to_favorite_success)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_ADD_TO_FAVORITE_FAILED:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_babyname_add_to_favorite_failed)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_SET_BABY_NAME_SUCCESS:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_congratulations)
					.setMessage(R.string.text_babyname_set_name_success)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		case DIALOG_SET_BABY_NAME_FAILED:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.text_grimace)
					.setMessage(R.string.text_babyname_set_name_failed)
					.setPositiveButton(getResources().getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int id) {
									dialogInterface.cancel();
								}
							});
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void loadData() {
		Babyname babyname;

		// Get baby names
		InputStream resource = getResources().openRawResource(R.raw.babynames);
		try {
			String str = FileUtils.readAsString(resource);

			JSONObject json = new JSONObject(str);
			JSONArray sections = json.optJSONArray("babynames");

			for (int i = 0; i < sections.length(); i++) {
				JSONObject item = sections.getJSONObject(i);
				String key = item.optString("index");

				// A section is chosen when its "index" is a case-sensitive prefix of the name. The
				// outer loop stops at that first section even if none of its names matches.
				if (_name.startsWith(key)) {
					JSONArray names = item.optJSONArray("names");
					for (int j = 0; j < names.length(); j++) {
						JSONObject nameObj = names.getJSONObject(j);
						String n = nameObj.optString("name");

						// The name comparison ignores case, and the inner loop stops at the first
						// match.
						if (_name.equalsIgnoreCase(n)) {
							babyname = new Babyname(names.getJSONObject(j));
							_babyname = babyname;
							break;
						}
					}
					break;
				}
			}
			Log.d(TAG, "JSONArray length: " + sections.length());
		} catch (JSONException e) {
			// A parse error is logged and leaves _babyname unset, so the screen stays empty.
			Log.e(TAG, "", e);
		}

		// Get baby name rankings
		resource = getResources().openRawResource(R.raw.babyname_ranking);
		try {
			String str = FileUtils.readAsString(resource);

			JSONObject json = new JSONObject(str);
			JSONArray sections = json.optJSONArray("babynamerankings");

			// The array is sized to the number of ranking sections, one BabynameRanking per
			// section.
			_babynameRankings = new BabynameRanking[sections.length()];
			for (int i = 0; i < sections.length(); i++) {
				BabynameRanking br = new BabynameRanking(
						sections.getJSONObject(i));
				_babynameRankings[i] = br;
			}

			// Arrays.sort relies on BabynameRanking being Comparable.
			Arrays.sort(_babynameRankings);

			Log.d(TAG, "JSONArray length: " + _babynameRankings.length);
		} catch (JSONException e) {
			Log.e(TAG, "", e);
		}
	}

	private void updateView() {
		if (_babyname != null) {
			// 性别
			if (_babyname.isBoy()) {
				_imageGender.setImageResource(R.drawable.babyname_gender_boy);
			} else if (_babyname.isGirl()) {
				_imageGender.setImageResource(R.drawable.babyname_gender_girl);
			} else {
				// Resource 0 clears the icon when the gender is neither boy nor girl.
				_imageGender.setImageResource(0);
			}

			// 名字
			_textName.setText(_babyname.getName());

			// 中文名字
			_textChineseName.setText(_babyname.getGenderText() + " - "
					+ _babyname.getChineseName());

			// 含义
			_textMeaning.setText(_babyname.getMeaning());

			// 名人
			String famousPeople = _babyname.getFamousPeople();

			// The title is hidden when there is no famous-people text.
			if (StringUtils.isNullOrEmpty(famousPeople)) {
				_texFamousTitle.setVisibility(View.GONE);
			} else {
				_texFamousTitle.setVisibility(View.VISIBLE);
				_texFamousTitle.setText(Html.fromHtml(String.format(FAMOUS_TITLE, _babyname.getName())));
			}
			
			// Turns the plain text into HTML. It removes '#', breaks lines before the first "2."
			// and "3.", and indents after each full-width colon. For example, "1.A：x2.B：y" becomes
			// "1. A：<br>&nbsp;&nbsp;&nbsp;&nbsp;x<br><br>2. B：<br>&nbsp;&nbsp;&nbsp;&nbsp;y".
			famousPeople = famousPeople.replaceAll("#", "");
			famousPeople = famousPeople.replaceFirst("1\\.", "1. ");
			famousPeople = famousPeople.replaceFirst("2\\.", "<br><br>2. ");
			famousPeople = famousPeople.replaceFirst("3\\.", "<br><br>3. ");
			famousPeople = famousPeople.replaceAll("：", "：<br>&nbsp;&nbsp;&nbsp;&nbsp;");
			// Every occurrence of the name is wrapped in an orange font tag.
			famousPeople = famousPeople.replaceAll(_babyname.getName(), "<font color=\"#ff4500\">" + _babyname.getName() + "</font>");
			_textFamousPeople.setText(Html.fromHtml(famousPeople));

			// 排名
			StringBuilder buf = new StringBuilder();
			// Walks from the last element to the first, so the newest year is listed first. With
			// three rankings, i=2 uses the highlighted template and i=1 and i=0 use the plain one.
			// Years where the rank is 0 or less are skipped.
			for (int i = _babynameRankings.length - 1; i >= 0; i--) {
				int rank = _babynameRankings[i].getBabyNameRank(
						_babyname.getName(), _babyname.isBoy());
				if (rank > 0) {
					buf.append(
							String.format(
									i == _babynameRankings.length - 1 ? RANKING_LATEST_TEMPLATE
											: RANKING_TEMPLATE,
									_babynameRankings[i].getYear(), rank))
							.append("<br>");
				}
			}
			// If the name has no rank in any year, the buffer is empty and so is the view.
			_textRankings.setText(Html.fromHtml(buf.toString()));
		}
	}

	public void addToFavorite(View v) {
		if (_babyname != null) {
			tracker.trackEvent("Naming", "Favorite", "Add", 1);
			// A name already stored with the same gender shows the "exists" dialog instead of
			// being inserted again.
			boolean result = _dbHelper.exists(_babyname.getName(),
					_babyname.getGender());
			if (result) {
				showDialog(DIALOG_ADD_TO_FAVORITE_EXIST);
			} else {
				result = _dbHelper.insert(_babyname);
				if (result) {
					showDialog(DIALOG_ADD_TO_FAVORITE_SUCCESS);
				} else {
					showDialog(DIALOG_ADD_TO_FAVORITE_FAILED);
				}
			}
		}
	}

	public void setBabyName(View v) {
		if (_babyname != null) {
			tracker.trackEvent("Naming", "SetBabyName", "", 1);
			// Only the name is changed on the Baby returned by getBaby. Its gender is left as
			// stored.
			SettingsUtils.getBaby(getApplicationContext())
					.setName(_babyname.getName());
			// The boolean returned by saveBaby chooses between the success and failure dialogs.
			boolean result = SettingsUtils.saveBaby(getApplicationContext());
			if (result) {
				showDialog(DIALOG_SET_BABY_NAME_SUCCESS);
			} else {
				showDialog(DIALOG_SET_BABY_NAME_FAILED);
			}
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.babyname_meaning;
	}
	
	@Override
	public void initGoogleAds() {
		// The banner is mWidth wide and 50 high and is added to the ads_container_ad layout.
		adView = new AdView(this, new AdSize(mWidth, 50), "YOUR_AD_UNIT_ID");
        
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.ads_container_ad);
        layout.addView(adView);
        
        AdRequest request = new AdRequest();
        adView.loadAd(request);
        
        adView.setAdListener(mAdListener);
	}
	
	@Override
	public void setAdsKey() {
		// resumeGoogleAds passes this key to SettingsUtils.checkAdsEnable.
		adsKey = "YOUR_AD_UNIT_ID";
	}
	
	@Override
	public void resumeGoogleAds() {
		boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext(), adsKey);
		// When adView exists, the ads container is shown or hidden to match the setting. When
		// adView is null, the container is left as it is.
		if(adView != null && !adsEnable){
			RelativeLayout adsContainer =  (RelativeLayout)findViewById(R.id.ads_container);
			adsContainer.setVisibility(View.GONE);
		}else if(adView != null && adsEnable){
			RelativeLayout adsContainer =  (RelativeLayout)findViewById(R.id.ads_container);
			adsContainer.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void destoryGoogleAds() {
		// Destroys the banner only if initGoogleAds created one.
		if (adView != null) {
			adView.destroy();
		}
	}
}
