/*
 * Inflates a category selector panel with a list and a close button. The host fills the list
 * through getListView, and the close button calls hideCategoryDialog on whichever of three known
 * activities hosts the view. Only the one-argument constructor builds this content.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralnetra.haoyun.AccountSubmitQuestionActivity;
import com.ralnetra.haoyun.AccountsExpertQAActivity;
import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.WeeklyCookbookMainActivity;

public class AccountSelectorView extends LinearLayout {

	private ImageButton mImageView;
	private Context mContext;
	private ListView mListView;

	public AccountSelectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AccountSelectorView(Context context) {
		super(context);
		mContext = context;
		setupView(context);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.accounts_category_selector, this);
		mListView = (ListView) findViewById(R.id.category_list_view);
		mImageView = (ImageButton) findViewById(R.id.error_cancel);
		mImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the host is any other type, the close click does nothing.
				if (mContext instanceof AccountsExpertQAActivity) {
					((AccountsExpertQAActivity)mContext).hideCategoryDialog();
				} else if (mContext instanceof AccountSubmitQuestionActivity) {
					((AccountSubmitQuestionActivity)mContext).hideCategoryDialog();
				} else if (mContext instanceof WeeklyCookbookMainActivity) {
					((WeeklyCookbookMainActivity)mContext).hideCategoryDialog();
				}
			}
		});
	}
	
	/**
	 * Returns null when the view was built with the AttributeSet constructor, because that
	 * constructor skips setupView.
	 */
	public ListView getListView(){
		return mListView;
	}
}
