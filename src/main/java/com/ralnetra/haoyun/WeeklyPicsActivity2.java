/*
 * Shows the picture for the week named in the launching intent in an ImageSwitcher. Each click on
 * the picture advances to the next week, wrapping from 40 to 1, with the platform slide
 * animations. Week stepping, neighbour lookup and title formatting follow the same rules as in
 * WeeklyPicsActivity. The class also has the three-slot ViewFlipper paging methods, which step
 * _currentWeekIndex, schedule the title update and refill slots chosen by _index modulo 3.
 */
package com.ralnetra.haoyun;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.ralnetra.haoyun.util.FileUtils;

public class WeeklyPicsActivity2 extends AbstractActivity {

	private static final int			PIC_START		= 1;

	private static final int			PIC_END			= 40;

	/**
	 * Path given to FileUtils.readAsBitmap; the week is zero-padded to three digits, so 12 gives
	 * weekly_tips/012.jpg.
	 */
	private static final String			PIC_TEMPLATE	= "weekly_tips/%03d.jpg";

	private transient int				_currentWeekIndex	= 1;

	private TextView					_textWeeklyPicTitle;

	private View						_titlebar;

	private View						_bottombar;

	private ViewFlipper					_viewFlipper;

	private ImageView					_currentWeeklyPic;

	private ImageView					_nextWeeklyPic;

	private ImageView					_previousWeeklyPic;
	
	private GestureDetector				_gestureDetector;

	private ImageSwitcher				_imageSwitcher;

	private Handler						_handler			= new Handler();

	private int[] images = {  };

	private int index;

	private static final String			TAG					= WeeklyPicsActivity2.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The intent must carry extras, since getExtras is dereferenced directly; without
		// week_index the start is week 1.
		_currentWeekIndex = getIntent().getExtras().getInt("week_index", 1);
		_textWeeklyPicTitle = (TextView) findViewById(R.id.text_title_weekly_pic);
		updateWeeklyPicTitle(_currentWeekIndex);

		_titlebar = (View) findViewById(R.id.bar_title);;
		_bottombar = (View) findViewById(R.id.bar_bottom);;
		
		_viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);

		_imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		// The factory has to be installed before the first setImageDrawable, because the switcher
		// takes its two image views from it.
		_imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				return new ImageView(WeeklyPicsActivity2.this);
			}
		});
		_imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), FileUtils.readAsBitmap(this, String.format(PIC_TEMPLATE, _currentWeekIndex))));
		_imageSwitcher.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances the shared week counter first, so the loaded picture is the new week's,
				// e.g. 40 wraps to 1 and loads weekly_tips/001.jpg.
				nextWeek();
				_imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), FileUtils.readAsBitmap(WeeklyPicsActivity2.this, String.format(PIC_TEMPLATE, _currentWeekIndex))));
			}
		});
		
		// Each later switch slides the new picture in from the left and the old one out to the
		// right.
		_imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_in_left));
		_imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.slide_out_right));
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.weekly_pics2;
	}

    /**
     * Toggles each bar between GONE and VISIBLE and leaves an INVISIBLE bar alone.
     */
    public void fullscreenOrNot() {
		if (null != _titlebar) {
			if (_titlebar.getVisibility() == View.GONE) {
				_titlebar.setVisibility(View.VISIBLE);
			} else if (_titlebar.getVisibility() == View.VISIBLE) {
				_titlebar.setVisibility(View.GONE);
			}
		}
		if (null != _bottombar) {
			if (_bottombar.getVisibility() == View.GONE) {
				_bottombar.setVisibility(View.VISIBLE);
			} else if (_bottombar.getVisibility() == View.VISIBLE) {
				_bottombar.setVisibility(View.GONE);
			}
		}
	}
    
	/**
	 * Counter whose remainder mod 3 selects the flipper slot for the previous and next methods.
	 */
	private transient int _index = 1;
	
	// PUSH right in and out animation
	public void previous(View view) {
		_viewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_right_in);
		_viewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_right_out);
		_viewFlipper.showPrevious();
		
		previousWeek();
		// A final copy fixes the week that the title will show when the 500 ms delay ends.
		final int currentWeekIndex = _currentWeekIndex;
		
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updateWeeklyPicTitle(currentWeekIndex);
			}
		}, 500);

		// set back the left in and out for next use
		_viewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_left_in);
		_viewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_left_out);

		// Adding 300 keeps the remainder mod 3 and keeps _index - 1 at zero or above: 1 becomes
		// 301, then 300, and slot 299 % 3 = 2 is refilled.
		if (_index < 2) {
		    _index += 300;
		}
		_index--;
		getImageView(_index - 1).setImageBitmap(FileUtils.readAsBitmap(getApplicationContext(), String.format(PIC_TEMPLATE, getPreviousWeekIndex())));
	}

	// PUSH left in and out animation
	public void next(View view) {
		_viewFlipper.showNext();

		nextWeek();
		final int currentWeekIndex = _currentWeekIndex;
		
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updateWeeklyPicTitle(currentWeekIndex);
			}
		}, 500);
		
		_index++;
		// Loads the slot two steps ahead, e.g. _index 2 refills slot 3 % 3 = 0, with the week
		// after the new current one.
		getImageView(_index + 1).setImageBitmap(FileUtils.readAsBitmap(getApplicationContext(), String.format(PIC_TEMPLATE, getNextWeekIndex())));
	}

	private void updateWeeklyPicTitle(int currentWeekIndex) {
		if (null != _textWeeklyPicTitle) {
			_textWeeklyPicTitle.setText(getResources().getString(R.string.weekly_pics, currentWeekIndex));
		}
	}
	
	/**
	 * Wraps from 1 to 40 when stepping back.
	 */
	private void previousWeek() {
	    if (_currentWeekIndex > PIC_START) {
            _currentWeekIndex = (_currentWeekIndex - 1);
        } else {
            _currentWeekIndex = PIC_END;
        }
	}

	/**
	 * Wraps from 40 to 1 when stepping forward.
	 */
	private void nextWeek() {
	    if (_currentWeekIndex < PIC_END) {
	        _currentWeekIndex = (_currentWeekIndex + 1);
        } else {
            _currentWeekIndex = PIC_START;
        }
	}

	private int getPreviousWeekIndex() {
		int result;
		if (_currentWeekIndex > PIC_START) {
			result = _currentWeekIndex - 1;
		} else {
			result = PIC_END;
		}
		return result;
	}

	private int getNextWeekIndex() {
		int result;
		if (_currentWeekIndex < PIC_END) {
			result = (_currentWeekIndex + 1);
		} else {
			result = PIC_START;
		}
		return result;
	}
	
	/**
	 * A remainder of 0, 1 or 2 picks previous, current or next; a negative i yields null.
	 */
	private ImageView getImageView(int i) {
		ImageView result = null;
		switch (i % 3) {
								case 0:
			result = _previousWeeklyPic;
			break;

		case 1:
			result = _currentWeeklyPic;
			break;
			
		case 2:
			result = _nextWeeklyPic;
			break;

		default:
			break;
		}
		return result;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Hands touches to the gesture detector when one has been built, otherwise to the default
		// Activity handling.
		if (null != _gestureDetector) {
			return _gestureDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
