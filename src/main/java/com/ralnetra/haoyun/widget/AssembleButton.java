/*
 * Builds a settings-style row from XML attributes: a left group of icon, text and an optional
 * "new" badge, and a right group of text, icon and an optional toggle. The two groups are pinned
 * to the parent's left and right edges, and each group is only attached when it has content. The
 * badge shows only until the row is first clicked. The click is recorded in shared preferences
 * under the left text joined with the app version string, so one click hides the badge in this
 * view and in any view built later. performClick writes that flag and hides the badge.
 * onTouchEvent copies the row's pressed state onto the left text and the right icon.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralnetra.haoyun.HaoyunApp;
import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;
import com.ralnetra.haoyun.util.SystemUtils;

/**
 * 自定义组合式按钮控件
 */
public class AssembleButton extends RelativeLayout {
	
	private static final String TAG = AssembleButton.class.getSimpleName();
	
	/**
	 * Every instance opens the same private preferences file and assigns it to the static field
	 * below, so all rows read and write one shared set of "new item" flags.
	 */
	private static final String PREFERENCES_NAME = "NewSettings";
	private static SharedPreferences _preferences;
	
	private LinearLayout _leftViewGroup;
	private LinearLayout _rightViewGroup;
	
	private TextView _leftText;
	private TextView _rightText;
	
	private ImageView _leftIcon;
	private ImageView _rightIcon;
	
	private ToggleButton _toggleButton;
	
	/**
	 * After the constructor this is true only when the isNew attribute is set and no click has
	 * been stored for this label and version.
	 */
	private boolean _isNewItem;
	
	public AssembleButton(Context context, AttributeSet attr) {
		super(context, attr);
		
		// 属性下标：0 左侧文字，1 右侧文字，2 左侧图标，3 右侧图标，4 是否带开关，5 是否为新项目
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.AssembleButton);
		// getResourceId returns 0 when the attribute is absent, so the "> 0" checks below skip the
		// icon views.
		int leftImageResourceId = getResourceId(a, R.styleable.AssembleButton_leftIcon);
		int rightImageResourceId = getResourceId(a, R.styleable.AssembleButton_rightIcon);
		// Accepts either a string resource reference or a literal string; an absent attribute
		// gives null, which the isNullOrEmpty checks treat as no text.
		String leftText = getString(a, R.styleable.AssembleButton_leftText);
		String rightText = getString(a, R.styleable.AssembleButton_rightText);
		boolean hasToggle = getBoolean(a, R.styleable.AssembleButton_toggle);
		_isNewItem = getBoolean(a, R.styleable.AssembleButton_isNew);
		
		_preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		_leftViewGroup = new LinearLayout(context);
		_leftViewGroup.setGravity(Gravity.CENTER_VERTICAL);
		
		// The icon is added before the text, so it sits to the left, with a 5dp gap before the
		// text.
		if(leftImageResourceId > 0) {
			_leftIcon = new ImageView(context);
			_leftIcon.setImageResource(leftImageResourceId);
			LinearLayout.LayoutParams leftIconLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leftIconLayoutParams.rightMargin = SystemUtils.getPxFromDip(5);
			_leftViewGroup.addView(_leftIcon, leftIconLayoutParams);
		}
		if(!StringUtils.isNullOrEmpty(leftText)) {
			_leftText = new TextView(context);
			_leftText.setText(leftText);
			_leftText.setTextSize(14.0f);
			// A color state list is used so that the pressed state forwarded by onTouchEvent
			// changes the label color.
			_leftText.setTextColor(getResources().getColorStateList(R.color.assemble_left_text));
			LinearLayout.LayoutParams leftTextLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			_leftViewGroup.addView(_leftText, leftTextLayoutParams);
		}
		
		// When there is neither icon nor text, the left group is not attached to this layout.
		if(_leftIcon != null || _leftText != null) {
			RelativeLayout.LayoutParams leftLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			leftLayoutParams.leftMargin = SystemUtils.getPxFromDip(10);
			addView(_leftViewGroup, leftLayoutParams);
		}
		
		// The key must match the one built in performClick. For a label "Foo" and a version string
		// "2.1", the key is "Foo2.1".
		boolean hasClicked = _preferences.getBoolean(leftText + context.getString(R.string.app_version), false);
		// Equivalent to _isNewItem && !hasClicked.
		_isNewItem = _isNewItem && !hasClicked ? true : false;
		
		if(_isNewItem) {
			ImageView icon = new ImageView(context);
			// The fixed id 100 lets performClick find the badge again with findViewById.
			icon.setId(100);
			icon.setBackgroundResource(R.drawable.settings_new);
			LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The negative top margin raises the badge slightly, and its size is fixed at 24x12dp
			// regardless of the drawable.
			iconLayoutParams.topMargin = SystemUtils.getPxFromDip(-2);
			iconLayoutParams.leftMargin = SystemUtils.getPxFromDip(5);
			iconLayoutParams.width = SystemUtils.getPxFromDip(24);
			iconLayoutParams.height = SystemUtils.getPxFromDip(12);
			_leftViewGroup.addView(icon, iconLayoutParams);
		}
		
		_rightViewGroup = new LinearLayout(context);
		_rightViewGroup.setGravity(Gravity.CENTER_VERTICAL);
		
		// Child order gives the left-to-right layout: right text, then right icon, then the
		// toggle.
		if(!StringUtils.isNullOrEmpty(rightText)) {
			_rightText = new TextView(context);
			_rightText.setText(rightText);
			_rightText.setTextSize(14.0f);
			_rightText.setTextColor(getResources().getColor(R.color.setting_right));
			LinearLayout.LayoutParams rightTextLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			rightTextLayoutParams.rightMargin = SystemUtils.getPxFromDip(5);
			_rightViewGroup.addView(_rightText, rightTextLayoutParams);
		}
		if(rightImageResourceId > 0) {
			_rightIcon = new ImageView(context);
			_rightIcon.setBackgroundResource(rightImageResourceId);
			LinearLayout.LayoutParams rightIconLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			_rightViewGroup.addView(_rightIcon, rightIconLayoutParams);
		}
		if(hasToggle) {
			// Inflated without a parent, so the XML root's layout params are dropped and addView
			// below applies the LinearLayout defaults.
			RelativeLayout vg = (RelativeLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.settings_toggle, null);
			_toggleButton = (ToggleButton)vg.findViewById(R.id.settings_toggle_btn);
			// The toggle starts from the stored notification setting. Reactions to changes come
			// only from a listener passed to setOnToggleCheckedChangeListener.
			boolean enabled = SettingsUtils.getNotification(context.getApplicationContext()).isEnabled();
			_toggleButton.setChecked(enabled);
			_rightViewGroup.addView(vg);
		}
		
		if(_rightText != null || _rightIcon != null || _toggleButton != null) {
			RelativeLayout.LayoutParams rightLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			rightLayoutParams.rightMargin = SystemUtils.getPxFromDip(10);
			addView(_rightViewGroup, rightLayoutParams);
		}
		
		// The constructor only makes rows without a toggle clickable and focusable. A toggle row
		// relies on the toggle itself for input.
		if(!hasToggle) {
			setClickable(true);
			setFocusable(true);
		}
		
		// Recycled only after every attribute has been read; the TypedArray must not be touched
		// afterwards.
		a.recycle();
	}
	
	@Override
	public boolean performClick() {
		// The key is rebuilt from the left label's current text. If setLeftText has changed the
		// label, the flag is stored under a different key than the one the constructor checked.
		// commit writes synchronously, before the click listener runs.
		if(_isNewItem) {
			SharedPreferences.Editor editor = _preferences.edit();
			editor.putBoolean(_leftText.getText().toString() + HaoyunApp.getInstance().getString(R.string.app_version), true);
			editor.commit();
			
			ImageView icon = (ImageView) this.findViewById(100);
			icon.setVisibility(View.GONE);
		}
		// The superclass call runs the registered OnClickListener after the badge has been
		// handled.
		return super.performClick();
	}
	
	/**
	 * 增加一个Toggle的点击事件监听
	 */
	public void setOnToggleCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		// _toggleButton is only created when the toggle attribute is true.
		_toggleButton.setOnCheckedChangeListener(listener);
	}
	
	/**
	 * 重置左侧显示文字的颜色
	 */
	public void resetLeftTextColor() {
		if(_leftText != null) {
			_leftText.setTextColor(getResources().getColor(R.color.normal));
		}
	}
	
	/**
	 * 改变左侧文字的内容
	 * 
	 * @param leftText 左侧显示的文字
	 */
	public void setLeftText(String leftText) {
		// Does nothing when no left text view was created; this method does not create one.
		if(_leftText != null) {
			_leftText.setText(leftText);
		}
	}
	
	/**
	 * 此方法可以获取String资源
	 */
	private String getString(TypedArray a, int res) {
	    // A resource reference is resolved through Resources.getText. Otherwise the raw attribute
	    // string is returned, or null if it is absent.
	    int id = a.getResourceId(res, 0);
	    if (id > 0) {
	        CharSequence text = a.getResources().getText(id);
	        if (text != null) {
	            return text.toString();
	        } else {
	            return null;
	        }
	    } else {
	        return a.getString(res);
	    }
	}
	
	/**
	 * 此方法可以获取ResourceId资源
	 */
	private int getResourceId(TypedArray a, int res) {
	    return a.getResourceId(res, 0);
	}

	
	/**
	 * Returns the drawable for a referenced resource, or null when the attribute is not a
	 * reference.
	 */
	private Drawable getDrawable(TypedArray a, int res) {
	    int id = a.getResourceId(res, 0);
	    if (id > 0) {
	        return a.getResources().getDrawable(id);
	    } else {
	        return null;
	    }
	}

	
	private boolean getBoolean(TypedArray a, int res) {
	    // A referenced bool resource is resolved through Resources; otherwise the literal value is
	    // used, defaulting to false.
	    int id = a.getResourceId(res, 0);
	    if (id > 0) {
	        return a.getResources().getBoolean(id);
	    } else {
	        return a.getBoolean(res, false);
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass updates the pressed state first, so isPressed below already reflects this
		// event.
		boolean result = super.onTouchEvent(event);
		
		// Compared before setting, so children are only updated and redrawn when their pressed
		// state actually differs.
		if (_leftText != null && _leftText.isPressed() != isPressed()){
			_leftText.setPressed(isPressed());
			_leftText.invalidate();
		}
		if (_rightIcon != null && _rightIcon.isPressed() != isPressed()){
			_rightIcon.setPressed(isPressed());
			_rightIcon.invalidate();
		}
		return result;
	}
}
