/*
 * Inflates an error banner holding a message and a cancel button, where the cancel button asks the
 * hosting activity to hide the error message. Only the constructor taking a resource id builds
 * this content; the other two constructors leave the layout empty.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.haoyun.AbstractActivity;
import com.ralnetra.haoyun.AbstractTabActivity;
import com.ralnetra.haoyun.R;

public class AccountErrorView extends LinearLayout {

	private TextView mTextView;
	private ImageButton mImageView;
	private Context mContext;

	public AccountErrorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountErrorView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor stores the context that the cancel listener checks.
	 */
	public AccountErrorView(Context context, int mResId) {
		this(context);
		mContext = context;
		setupView(context, mResId);
	}

	private void setupView(Context context, int mResId) {
		LayoutInflater.from(context).inflate(R.layout.account_error, this);
		mTextView = (TextView) findViewById(R.id.error_text);
		mImageView = (ImageButton) findViewById(R.id.error_cancel);
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the host is any other type, the click does nothing and the banner stays.
				if (mContext instanceof AbstractActivity) {
					((AbstractActivity)mContext).hideErrorMessage();
				} else if (mContext instanceof AbstractTabActivity) {
					((AbstractTabActivity)mContext).hideErrorMessage();
				}
			}
		});
		setLoadingTip(mResId);
	}

	private void setLoadingTip(int mResId) {
		// mResId is a string resource id, not literal text.
		mTextView.setText(mResId);
	}
}
