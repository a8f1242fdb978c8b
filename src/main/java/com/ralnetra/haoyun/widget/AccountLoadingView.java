/*
 * Inflates a loading indicator with a tip text and an image that runs net_loading_anim at a
 * constant pace. Only the constructor taking a resource id builds and starts it.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.R;

public class AccountLoadingView extends LinearLayout {

	private TextView mTextView;
	private ImageView mImageView;
	private Animation mAnimation;

	public AccountLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountLoadingView(Context context) {
		super(context);
	}

	public AccountLoadingView(Context context, int mResId) {
		this(context);
		setupView(context, mResId);
	}

	private void setupView(Context context, int mResId) {
		LayoutInflater.from(context).inflate(R.layout.account_loading, this);
		mTextView = (TextView) findViewById(R.id.loading_text);
		mImageView = (ImageView) findViewById(R.id.loading_image);
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.net_loading_anim);
		mImageView.setAnimation(mAnimation);
		LinearInterpolator lir = new LinearInterpolator();
		// Replaces the interpolator the animation resource may set, so the motion keeps an even
		// speed, and is set before start.
		mAnimation.setInterpolator(lir);
		mAnimation.start();
		setLoadingTip(mResId);
	}

	private void setLoadingTip(int mResId) {
		// mResId is a string resource id for the tip shown beside the animation.
		mTextView.setText(mResId);
	}
}
