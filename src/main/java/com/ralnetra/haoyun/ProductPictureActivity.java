/*
 * Shows one product photo full-screen and lets a single tap hide or show the title and bottom
 * bars. onCreate reads the SKU from the launching Intent, loads the matching JPEG through
 * FileUtils into an ImageView inside the ViewFlipper, and builds a GestureDetector. onTouchEvent
 * feeds touches to that detector, and its single-tap callback calls fullscreenOrNot.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.ralnetra.haoyun.util.FileUtils;

public class ProductPictureActivity extends AbstractActivity
{
	private static final String TAG = ProductPictureActivity.class
			.getSimpleName();

	public static final String KEY_PRODUCT_SKU = "product_sku";

	private int _productSku;
	private View _titlebar;
	private View _bottombar;
	private ImageButton _btnPreviouse;
	private ImageButton _btnNext;
	private ViewFlipper _viewFlipper;
	private ImageView _productPic;

	private GestureDetector _gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null or this throws; a missing key yields SKU 0.
		_productSku = getIntent().getExtras().getInt(KEY_PRODUCT_SKU);
		this._titlebar = findViewById(R.id.bar_title);
		this._bottombar = findViewById(R.id.bar_bottom);
		this._btnPreviouse = (ImageButton) this.findViewById(R.id.btn_previous);
		this._btnNext = (ImageButton) this.findViewById(R.id.btn_next);

		this._btnPreviouse.setEnabled(false);
		this._btnNext.setEnabled(false);

		_viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		_productPic = new ImageView(this);

		// The asset path is built from the SKU, e.g. SKU 1203 gives product_pics/1203.jpg.
		_productPic.setImageBitmap(FileUtils.readAsBitmap(this,
				String.format("product_pics/%d.jpg", _productSku)));

		_viewFlipper.addView(_productPic);
		// The flipper holds this one child, so index 0 is the picture.
		_viewFlipper.setDisplayedChild(0);

		//监听手势检测器
		_gestureDetector = new GestureDetector(_viewFlipper.getContext(),
				new GestureDetector.OnGestureListener()
				{

					@Override
					public void onShowPress(MotionEvent e)
					{
					}

					@Override
					public boolean onSingleTapUp(MotionEvent e)
					{
						// Returning true marks the tap as handled; of all the listener callbacks,
						// this is the one that acts.
						fullscreenOrNot();
						return true;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY)
					{
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e)
					{
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY)
					{
						return false;
					}

					@Override
					public boolean onDown(MotionEvent e)
					{
						return false;
					}
				});
	}

	/**
	 * Toggles each bar on its own between GONE and VISIBLE; a bar that is INVISIBLE is left
	 * unchanged, and a bar that findViewById did not find (null) is skipped.
	 */
	private void fullscreenOrNot()
	{
		if (_titlebar != null)
		{
			if (_titlebar.getVisibility() == View.GONE)
				_titlebar.setVisibility(View.VISIBLE);
			else if (_titlebar.getVisibility() == View.VISIBLE)
				_titlebar.setVisibility(View.GONE);

		}

		if (_bottombar != null)
		{
			if (_bottombar.getVisibility() == View.GONE)
				_bottombar.setVisibility(View.VISIBLE);
			else if (_bottombar.getVisibility() == View.VISIBLE)
				_bottombar.setVisibility(View.GONE);

		}
	}

	@Override
	protected int getContentViewResourceId()
	{
		return R.layout.product_pics;
	}

	/**
	 * The Activity receives touches that no view consumed; until onCreate has built the detector,
	 * they fall through to the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 将_gestureDetector绑定在onTouchEvent里，所有的touch事件会被监听
		if (_gestureDetector != null)
			return _gestureDetector.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

}
