/*
 * Shows a horizontal Gallery menu of seven image items, starting on the fourth, and opens a screen
 * for each tapped item after logging a tracker event. A PageIndicator follows the gallery
 * selection. Item ids are matched against drawable ids, so the order of _menuResourceIds sets the
 * order on screen while the click switch decides where each item leads. The class also gives
 * AbstractActivity its layout, help, first-run and banner-ad hooks.
 */
package com.ralnetra.haoyun;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.SystemUtils;
import com.ralnetra.haoyun.widget.GalleryMenuAdapter;
import com.ralnetra.haoyun.widget.PageIndicator;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class BornMainActivity extends AbstractActivity {

    private static final String TAG = BornMainActivity.class.getSimpleName();
    protected static final String HELP_FILE = "Born.txt";
    /**
     * Index in _menuResourceIds of born_menu_3, the item that opens PredeliveryPackageActivity;
     * the gallery selects it at start.
     */
    private static final int PRE_DELIVERY_ICON_POSITION = 3;

    /**
     * Adapter over six menu drawables. It builds a new 158 by 158 pixel ImageView on every getView
     * call without reusing convertView, and both item and id are the position.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context mContext;

        private Integer[] mImageIds = { R.drawable.born_menu_0,
                R.drawable.born_menu_1, R.drawable.born_menu_2,
                R.drawable.born_menu_3, R.drawable.born_menu_4,
                R.drawable.born_menu_5, };

        public ImageAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return mImageIds.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(mContext);

            i.setImageResource(mImageIds[position]);
            i.setScaleType(ImageView.ScaleType.FIT_CENTER);
            i.setLayoutParams(new Gallery.LayoutParams(158, 158));
            return i;
        }

    }

    /**
     * Menu order for the gallery: six birth-preparation items followed by the blood-type entry.
     * The click switch and the page indicator size both depend on this array.
     */
    private int[] _menuResourceIds = { R.drawable.born_menu_0,
            R.drawable.born_menu_1, R.drawable.born_menu_2,
            R.drawable.born_menu_3, R.drawable.born_menu_4,
            R.drawable.born_menu_5, R.drawable.menu_blood_type };

    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Gallery g = (Gallery) findViewById(R.id.gallery_born);
        
        // Cell size is passed through SystemUtils.getPxFromDip(158).
        g.setAdapter(new GalleryMenuAdapter(this, _menuResourceIds, SystemUtils.getPxFromDip(158), SystemUtils.getPxFromDip(158)));

        // The guard keeps setSelection in range when the menu has four or fewer items.
        if (g.getAdapter().getCount() > PRE_DELIVERY_ICON_POSITION) {
            g.setSelection(PRE_DELIVERY_ICON_POSITION);
        }
        final PageIndicator pageIndicator = (PageIndicator) findViewById(R.id.page_indicator);
        // One indicator page per menu item.
        pageIndicator.setSize(_menuResourceIds.length);

        // 菜单项的 id 即其图片资源 id
        g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The long id is cast back to int to match the drawable constants; an id with no
                // matching case does nothing.
                switch ((int)id) {
                case R.drawable.born_menu_0:
                    tracker.trackEvent("BirthPrepare", "WeightWaist", "Select", 1);
                    startActivity(ShapeTableActivity.class);
                    break;
                case R.drawable.born_menu_1:
                    tracker.trackEvent("BirthPrepare", "BirthSign", "Select", 1);
                    startActivity(DeliveryOmenActivity.class);
                    break;
                case R.drawable.born_menu_2:
                    tracker.trackEvent("BirthPrepare", "BirthTimeTable", "Select", 1);
                    startActivity(DeliveryTimetableActivity.class);
                    break;
                case R.drawable.born_menu_3:
                    tracker.trackEvent("BirthPrepare", "BirthGoods", "Select", 1);
                    startActivity(PredeliveryPackageActivity.class);
                    break;
                case R.drawable.born_menu_4:
                    tracker.trackEvent("BirthPrepare", "ForNewBorn", "Select", 1);
                    startActivity(NewbornNecessityActivity.class);
                    break;
                case R.drawable.born_menu_5:
                    tracker.trackEvent("BirthPrepare", "ExpectationList", "", 1);
                    startActivity(ExpectationListActivity.class);
                    break;

                // The blood-type entry is tracked under the Home category instead of BirthPrepare.
                case R.drawable.menu_blood_type:
                    tracker.trackEvent("Home", "BloodTest", "", 1);
                    startActivity(BloodTypeActivity.class);
                    break;
                default:
                    break;
                }
            }

        });

        g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The gallery position indexes the same order as _menuResourceIds.
                pageIndicator.setCurrentPage(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }
        });

        firstRun();
    }

    /**
     * Hooks AbstractActivity uses for this screen's layout, help title, help file and first-run
     * key.
     */
    @Override
    protected int getContentViewResourceId() {
        return R.layout.born_main;
    }

    @Override
    protected String getHelpTitle() {
        return getResources().getString(R.string.born_main);
    }

    @Override
    protected String getHelpFilename() {
        return HELP_FILE;
    }

    @Override
    protected String getFirstRunKey() {
        return "activity.born_main";
    }

    /**
     * Same banner setup as BloodTypeActivity, with this screen's own ad unit.
     */
    @Override
    public void initGoogleAds() {

        adView = new AdView(this, new AdSize(mWidth, 50), "/YOUR_NETWORK_CODE/YOUR_BIRTH_PREPARE_AD_UNIT_ID");

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container_ad);
        layout.addView(adView);

        adView.loadAd(new AdRequest());

        adView.setAdListener(mAdListener);
    }

    @Override
    public void setAdsKey() {
        adsKey = "/YOUR_NETWORK_CODE/YOUR_BIRTH_PREPARE_AD_UNIT_ID";
    }

    /**
     * Toggles the ads container according to the setting read with adsKey, but only once adView
     * exists.
     */
    @Override
    public void resumeGoogleAds() {
        boolean adsEnable = SettingsUtils.checkAdsEnable(
                getApplicationContext(), adsKey);
        if ((adView != null) && !adsEnable) {
            RelativeLayout containerInput = (RelativeLayout) findViewById(R.id.ads_container);
            containerInput.setVisibility(View.GONE);
        } else if ((adView != null) && adsEnable) {
            RelativeLayout containerInput = (RelativeLayout) findViewById(R.id.ads_container);
            containerInput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the banner if one was created.
     */
    @Override
    public void destoryGoogleAds() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
