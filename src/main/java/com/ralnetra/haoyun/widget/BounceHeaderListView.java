/*
 * ListView that, in every constructor, inflates the search header layout and adds it as a header
 * view. Along the way it records the system touch slop and keeps a reference to the drag_header
 * child of that layout.
 */
package com.ralnetra.haoyun.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralnetra.haoyun.R;

/**
 * 拉出搜索栏的下拉控件
 */
public class BounceHeaderListView extends ListView {
	public static final int MOVE_TOUCH = 0;
	public static final int FULL_DRAG_FLING = 1;

	private static final int BOUNCE_ANIMATION_DURATION = 250;

	private int mGestureMode = -1;
	private Context mContext;

	private int mTmpHeight;
	private int mHeaderHeight;

	private int mEventStartPosX;
	private int mEventStartPosY;

	private LinearLayout headerContainer;
	private RelativeLayout header;

	private int mMoveDistanceRang;

	private boolean lockScreen;

	private boolean mIsMoved;

	public BounceHeaderListView(Context context) {
		super(context);
		mContext = context;

		// All three constructors go through initHeader, so the header exists however the view is
		// created.
		initHeader();
	}

	public BounceHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initHeader();
	}

	public BounceHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initHeader();
	}

	private void initHeader() {
		// Touch slop is in pixels scaled for the screen density: the smallest movement counted as
		// a drag.
		this.mMoveDistanceRang = ViewConfiguration.get(mContext).getScaledTouchSlop();

		// Inflated without a parent, so the layout root's own layout params are not applied.
		this.headerContainer = (LinearLayout) LayoutInflater.from(this.getContext())
				.inflate(R.layout.account_question_search_header, null);
		this.header = (RelativeLayout) this.headerContainer.findViewById(R.id.drag_header);

		// Added in the constructor, so it always precedes any setAdapter call, which ListView
		// requires on older platform versions.
		addHeaderView(this.headerContainer);
	}
}
