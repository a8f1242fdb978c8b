/*
 * Lets the user pick a father's and a mother's ABO blood type from two rows of four image buttons
 * and shows which types their baby could have. Each parent type is stored in the nested BloodType
 * enum as a two-letter allele pair, and test2 crosses the two pairs into a set of possible child
 * types. Pressing the test button shows an input hint dialog while a parent is still unset;
 * otherwise it calls doTest, which maps the size and contents of that set to one result drawable
 * in a reused dialog. The remaining methods give AbstractActivity this screen's layout, help,
 * first-run and banner-ad settings.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class BloodTypeActivity extends AbstractActivity {

    private static final String TAG = BloodTypeActivity.class.getSimpleName();
    // 宝宝可能血型列表的 Intent 键
    public static final String BABY_BLOOD_TYPES = "baby_blood_types";

    protected static final String HELP_FILE = "Blood.txt";
    /**
     * Ids passed to showDialog and switched on in onCreateDialog.
     */
    protected static final int DIALOG_INPUT_HINT = 1;
    protected static final int DIALOG_RESULT = 2;

    // 选择爸爸血型的四个血型按钮
    private ImageButton _dadBloodTypeA;
    private ImageButton _dadBloodTypeB;
    private ImageButton _dadBloodTypeO;
    private ImageButton _dadBloodTypeAB;

    // 选择妈妈血型的四个血型按钮
    private ImageButton _momBloodTypeA;
    private ImageButton _momBloodTypeB;
    private ImageButton _momBloodTypeO;
    private ImageButton _momBloodTypeAB;

    // 用户选择了爸爸的血型
    private BloodType _dadBloodType;
    // 用户选择了妈妈的血型
    private BloodType _momBloodType;
    /**
     * Result dialog created on the first doTest call and reused afterwards; it stays null until
     * then.
     */
    private AlertDialog _dialog;

    private AdView adView;

    /**
     * Looks up the eight parent buttons so the selection methods can clear their state, then wires
     * the test button; if the layout has no test button, no listener is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 爸爸血型按钮
        _dadBloodTypeA = (ImageButton) findViewById(R.id.image_dad_blood_type_a);
        _dadBloodTypeB = (ImageButton) findViewById(R.id.image_dad_blood_type_b);
        _dadBloodTypeO = (ImageButton) findViewById(R.id.image_dad_blood_type_o);
        _dadBloodTypeAB = (ImageButton) findViewById(R.id.image_dad_blood_type_ab);
        // 妈妈血型按钮
        _momBloodTypeA = (ImageButton) findViewById(R.id.image_mom_blood_type_a);
        _momBloodTypeB = (ImageButton) findViewById(R.id.image_mom_blood_type_b);
        _momBloodTypeO = (ImageButton) findViewById(R.id.image_mom_blood_type_o);
        _momBloodTypeAB = (ImageButton) findViewById(R.id.image_mom_blood_type_ab);

        // 测试按钮
        ImageButton btnTest = (ImageButton) findViewById(R.id.btn_test);
        if (btnTest != null) {
            btnTest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 提示输入
                    if (_dadBloodType == null || _momBloodType == null) {
                        showDialog(DIALOG_INPUT_HINT);
                    } else {
                        doTest();
                    }

                }
            });
        }

        firstRun();
    }

    /**
     * Managed dialogs: the Activity calls this once per id on the first showDialog and keeps the
     * dialog, so the DIALOG_RESULT image reflects the parents chosen when it was first built.
     * Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_INPUT_HINT:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                // @formatter:off
                builder1.setTitle(getResources().getString(R.string.hint))
                       .setMessage(getResources().getString(R.string.input_hint_blood_type))
                       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                       });
                AlertDialog alert1 = builder1.create();
                // @formatter:on
                dialog = alert1;
                break;
            case DIALOG_RESULT:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                // @formatter:off
                builder2.setView(getResultView())
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert2 = builder2.create();
                // @formatter:on
                dialog = alert2;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Builds an ImageView for the current parents. test is called only for its log lines; the
     * image is chosen from the test2 set, first by its size and then by which two types it holds.
     */
    private View getResultView() {
        Log.i(TAG, "Dad's blood type: " + _dadBloodType + ", Mom's blood type: " + _momBloodType);
        BloodType.test(_dadBloodType, _momBloodType);
        Set<BloodType> bloodTypes = BloodType.test2(_dadBloodType, _momBloodType);

        ImageView v;
        v = new ImageView(this);
        // Four types arise only from A x B: OA crossed with OB gives OO, OB, AO and AB, which map
        // to O, B, A and AB.
        if (bloodTypes.size() >= 4) {
            v.setImageResource(R.drawable.blood_type_result_oaabb);            
        } else if (bloodTypes.size() == 3) {
            v.setImageResource(R.drawable.blood_type_result_abab);
        } else if (bloodTypes.size() == 2) {
            // Two types are A with B (from AB x O), A with O (from A x A or A x O) or B with O
            // (from B x B or B x O).
            if (bloodTypes.contains(BloodType.A) && bloodTypes.contains(BloodType.B)) {
                v.setImageResource(R.drawable.blood_type_result_ab);
            } else if (bloodTypes.contains(BloodType.A) && bloodTypes.contains(BloodType.O)) {
                v.setImageResource(R.drawable.blood_type_result_ao);
            } else if (bloodTypes.contains(BloodType.B) && bloodTypes.contains(BloodType.O)) {
                v.setImageResource(R.drawable.blood_type_result_bo);
            }
        } else if (bloodTypes.size() == 1) {
            v.setImageResource(R.drawable.blood_type_result_o);
        }
        return v;
    }

    /**
     * Makes the same choice as getResultView but returns the drawable id instead of a view; the id
     * stays 0 if no branch matches.
     */
    private int getResultResource() {
        Log.i(TAG, "Dad's blood type: " + _dadBloodType + ", Mom's blood type: " + _momBloodType);
        Set<BloodType> bloodTypes = BloodType.test2(_dadBloodType, _momBloodType);

        ImageView v = new ImageView(this);
        int resourceId = 0;

        if (bloodTypes.size() >= 4) {
            resourceId = R.drawable.blood_type_result_oaabb;            
        } else if (bloodTypes.size() == 3) {
            resourceId = R.drawable.blood_type_result_abab;
        } else if (bloodTypes.size() == 2) {
            if (bloodTypes.contains(BloodType.A) && bloodTypes.contains(BloodType.B)) {
                resourceId = R.drawable.blood_type_result_ab;
            } else if (bloodTypes.contains(BloodType.A) && bloodTypes.contains(BloodType.O)) {
                resourceId = R.drawable.blood_type_result_ao;
            } else if (bloodTypes.contains(BloodType.B) && bloodTypes.contains(BloodType.O)) {
                resourceId = R.drawable.blood_type_result_bo;
            }
        } else if (bloodTypes.size() == 1) {
            resourceId = R.drawable.blood_type_result_o;
        }

        return resourceId;
    }

    /**
     * Shows the result in a single AlertDialog that is created on the first call and reused. Later
     * calls only swap the result image and reopen the dialog if it was dismissed. Both parent
     * types must already be set.
     */
    public void doTest() {
        Log.i(TAG, "Dad's blood type: " + _dadBloodType + ", Mom's blood type: " + _momBloodType);
        
        if (_dialog == null) {
            _dialog = new AlertDialog.Builder(this).create();
            _dialog.setCanceledOnTouchOutside(true);
            // show() comes before setContentView because an AlertDialog installs its own content
            // when first shown, which would replace a layout set earlier.
            _dialog.show();
            _dialog.setContentView(R.layout.dialog_result);
            
            // 取消按钮
            Button btn = (Button) _dialog.findViewById(R.id.btn_cancel);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (_dialog != null) {
                            _dialog.cancel();
                        }
                    }
                });
            }
        }
        
        // The result is set as the background of image_result, and the view is looked up again on
        // each call because the dialog outlives a single test.
        ImageView img = (ImageView) _dialog.findViewById(R.id.image_result);
        img.setBackgroundResource(getResultResource());
        
        if (!_dialog.isShowing()) {
            _dialog.show();
        }
    }

    /**
     * Takes the tapped dad button. All four buttons are deselected and v is selected, so only one
     * stays highlighted; v's id then picks the stored type, and any other id clears the choice so
     * the next test shows the hint.
     */
    public void setDadBloodType(View v) {
        _dadBloodTypeA.setSelected(false);
        _dadBloodTypeB.setSelected(false);
        _dadBloodTypeO.setSelected(false);
        _dadBloodTypeAB.setSelected(false);
        
        v.setSelected(true);

        switch (v.getId()) {
        case R.id.image_dad_blood_type_a:
            _dadBloodType = BloodType.A;
            break;
        case R.id.image_dad_blood_type_b:
            _dadBloodType = BloodType.B;
            break;
        case R.id.image_dad_blood_type_o:
            _dadBloodType = BloodType.O;
            break;
        case R.id.image_dad_blood_type_ab:
            _dadBloodType = BloodType.AB;
            break;
        default:
            _dadBloodType = null;
            break;
        }
    }

    /**
     * Mirrors setDadBloodType for the mother's row of buttons and _momBloodType.
     */
    public void setMomBloodType(View v) {
        _momBloodTypeA.setSelected(false);
        _momBloodTypeB.setSelected(false);
        _momBloodTypeO.setSelected(false);
        _momBloodTypeAB.setSelected(false);
        
        v.setSelected(true);

        switch (v.getId()) {
        case R.id.image_mom_blood_type_a:
            _momBloodType = BloodType.A;
            break;
        case R.id.image_mom_blood_type_b:
            _momBloodType = BloodType.B;
            break;
        case R.id.image_mom_blood_type_o:
            _momBloodType = BloodType.O;
            break;
        case R.id.image_mom_blood_type_ab:
            _momBloodType = BloodType.AB;
            break;
        default:
            _dadBloodType = null;
            break;
        }
    }

    /**
     * Each constant holds one two-letter allele pair. The crossing methods take one letter from
     * each parent and map every resulting pair back to a constant.
     */
    public static enum BloodType {

        // @formatter:off
        A("OA"),
        B("OB"),
        O("OO"),
        AB("AB"),
        ;
        // @formatter:on

        String _value;
        /**
         * _value with its letters swapped, for example AO for A, so lookups accept either allele
         * order.
         */
        String _reversedValue;

        private BloodType(String value) {
            this._value = value.toUpperCase();
            this._reversedValue = this._value.charAt(1) + "" + this._value.charAt(0);
        }

        String getValue() {
            return _value;
        }

        private char get0() {
            return _value.charAt(0);
        }

        private char get1() {
            return _value.charAt(1);
        }

        /**
         * Maps an allele pair in either order to its type: OA or AO gives A, OB or BO gives B, OO
         * gives O, AB or BA gives AB, and AA and BB give A and B. Null, empty or any other string
         * returns null.
         */
        public static BloodType getBloodType(String type) {
            if (!StringUtils.isNullOrEmpty(type)) {
                String s = type.toUpperCase();
                if (A._value.equalsIgnoreCase(s) || A._reversedValue.equalsIgnoreCase(s)) {
                    return A;
                } else if (B._value.equalsIgnoreCase(s) || B._reversedValue.equalsIgnoreCase(s)) {
                    return B;
                } else if (O._value.equalsIgnoreCase(s) || O._reversedValue.equalsIgnoreCase(s)) {
                    return O;
                } else if (AB._value.equalsIgnoreCase(s) || AB._reversedValue.equalsIgnoreCase(s)) {
                    return AB;
                } else if ("AA".equalsIgnoreCase(s)) {
                    return A;
                } else if ("BB".equalsIgnoreCase(s)) {
                    return B;
                }
            }
            return null;
        }

        /**
         * Crosses the parents' pairs and returns the distinct results as getValue strings, logging
         * each one. Both arguments are dereferenced, so neither may be null. The set removes
         * duplicates, so the list has one to four entries in no fixed order.
         */
        public static ArrayList<String> test(BloodType type1, BloodType type2) {
            Set<BloodType> result = new HashSet<BloodType>();
            // These four lines pair each of type1's letters with each of type2's; for example, A x
            // O gives OO, OO, AO and AO, so the result is O and A.
            result.add(getBloodType("" + type1.get0() + type2.get0()));
            result.add(getBloodType("" + type1.get0() + type2.get1()));
            result.add(getBloodType("" + type1.get1() + type2.get0()));
            result.add(getBloodType("" + type1.get1() + type2.get1()));
            BloodType[] types = result.toArray(new BloodType[0]);
            ArrayList<String> r = new ArrayList<String>();
            for (BloodType type : types) {
                // Skips a null from getBloodType, which only an unmapped letter pair would
                // produce.
                if (type != null) {
                    r.add(type.getValue());
                    Log.i(TAG, "Baby's blood type maybe: " + type);
                }
            }

            return r;
        }

        /**
         * Same cross as test, but it returns the set of constants itself, which the result-image
         * selection checks by size and contents.
         */
        public static Set<BloodType> test2(BloodType type1, BloodType type2) {
            Set<BloodType> result = new HashSet<BloodType>();
            result.add(getBloodType("" + type1.get0() + type2.get0()));
            result.add(getBloodType("" + type1.get0() + type2.get1()));
            result.add(getBloodType("" + type1.get1() + type2.get0()));
            result.add(getBloodType("" + type1.get1() + type2.get1()));
            return result;
        }
    }

    /**
     * Hooks AbstractActivity uses for this screen's layout, help title, help file and first-run
     * key.
     */
    @Override
    protected int getContentViewResourceId() {
        return R.layout.blood_type;
    }

    @Override
    protected String getHelpTitle() {
        return getResources().getString(R.string.blood_type);
    }

    @Override
    protected String getHelpFilename() {
        return HELP_FILE;
    }

    @Override
    protected String getFirstRunKey() {
        return "activity.blood_type";
    }

    /**
     * Creates a banner mWidth wide and 50 high, adds it to ads_container_ad and requests an ad,
     * then attaches the shared mAdListener.
     */
    @Override
    public void initGoogleAds() {
        adView = new AdView(this, new AdSize(mWidth, 50), "/YOUR_NETWORK_CODE/YOUR_BLOOD_TEST_AD_UNIT_ID");

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads_container_ad);
        layout.addView(adView);

        adView.loadAd(new AdRequest());
        
        adView.setAdListener(mAdListener);
    }
    
    /**
     * adsKey is the key that resumeGoogleAds passes to SettingsUtils.checkAdsEnable.
     */
    @Override
    public void setAdsKey() {
        adsKey = "/YOUR_NETWORK_CODE/YOUR_BLOOD_TEST_AD_UNIT_ID";
    }
    
    /**
     * Shows or hides the whole ads container according to the current setting; it does nothing
     * until initGoogleAds has created adView.
     */
    @Override
    public void resumeGoogleAds() {
        boolean adsEnable = SettingsUtils.checkAdsEnable(getApplicationContext() ,adsKey);
        if ((adView != null) && !adsEnable) {
            RelativeLayout containerInput = (RelativeLayout) findViewById(R.id.ads_container);
            containerInput.setVisibility(View.GONE);
        } else if ((adView != null) && adsEnable)
        {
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
