/*
 * Pages through numbered weekly pictures, 1 to 40, with swipe gestures. onCreate reads the
 * starting week from the launching intent. It loads the previous, current and next pictures into
 * three ImageViews inside a ViewFlipper and shows the middle one. A leftward fling calls next and
 * a rightward one calls previous; each hides the bars, moves the flipper, steps _currentWeekIndex
 * with wrap-around, sets the title half a second later and refills the off-screen slot with the
 * picture one step further on. A single tap toggles the title and bottom bars.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralnetra.haoyun.util.FileUtils;

public class WeeklyPicsActivity extends AbstractActivity {

	private static final int			PIC_START		= 1;

	private static final int			PIC_END			= 40;

	/**
	 * Three-digit zero padding: week 7 becomes weekly_tips/007.jpg.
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

	/**
	 * Created with the activity, so delayed title updates run on the thread that built it.
	 */
	private Handler						_handler			= new Handler();

	private static final String			TAG					= WeeklyPicsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getExtras must be non-null, so the launching intent has to carry extras; a missing
		// week_index falls back to 1.
		_currentWeekIndex = getIntent().getExtras().getInt("week_index", 1);
		_textWeeklyPicTitle = (TextView) findViewById(R.id.text_title_weekly_pic);
		updateWeeklyPicTitle(_currentWeekIndex);

		_titlebar = (View) findViewById(R.id.bar_title);;
		_bottombar = (View) findViewById(R.id.bar_bottom);;
		
		// Children are added as previous, current, next, so child 1 holds the current week and
		// matches _index starting at 1.
		_viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper1);
        _previousWeeklyPic = new ImageView(this);
        _previousWeeklyPic.setImageBitmap(FileUtils.readAsBitmap(this, String.format(PIC_TEMPLATE, getPreviousWeekIndex())));
        _viewFlipper.addView(_previousWeeklyPic);
        _currentWeeklyPic = new ImageView(this);
        _currentWeeklyPic.setImageBitmap(FileUtils.readAsBitmap(this, String.format(PIC_TEMPLATE, _currentWeekIndex)));
        _viewFlipper.addView(_currentWeeklyPic);
        _nextWeeklyPic = new ImageView(this);
        _nextWeeklyPic.setImageBitmap(FileUtils.readAsBitmap(this, String.format(PIC_TEMPLATE, getNextWeekIndex())));
        _viewFlipper.addView(_nextWeeklyPic);
        _viewFlipper.setDisplayedChild(1);
        
		_gestureDetector = new GestureDetector(_viewFlipper.getContext(), new GestureDetector.OnGestureListener() {
			
			@Override
			public boolean onDown(MotionEvent e) {
				Log.i(TAG, "onDown: " + e);
				return false;
			}
			
			@Override
			public void onShowPress(MotionEvent e) {
				Log.i(TAG, "onShowPress: " + e);
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Log.i(TAG, "onSingleTapUp: " + e);
				fullscreenOrNot();
				return true;
			}
			
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
					float distanceY) {
				Log.i(TAG, "onScroll: " + e1 + " -> " + e2);
				return false;
			}
			
			@Override
			public void onLongPress(MotionEvent e) {
				Log.i(TAG, "onLongPress: " + e);
			}
			
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
					float velocityY) {
				Log.i(TAG, "onFling: " + e1 + " -> " + e2);
				// Positive when the finger moved right to left (start x greater than end x),
				// negative for left to right, zero for a purely vertical fling.
				int direction = e1.getX() > e2.getX() ? 1 : (e1.getX() < e2.getX()) ? -1 : 0;
				if (direction > 0) {
					fullscreen();
					next(_viewFlipper);
				} else if (direction < 0) {
					fullscreen();
					previous(_viewFlipper);
				}
				// A fling with no horizontal movement is reported as not handled.
				return direction != 0;
			}
		});
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.weekly_pics;
	}

    /**
     * Flips each bar between GONE and VISIBLE; a bar that is INVISIBLE is left as it is.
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
    
    public void fullscreen() {
		if (null != _titlebar) {
			if (_titlebar.getVisibility() != View.GONE) {
				_titlebar.setVisibility(View.GONE);
			}
		}
		if (null != _bottombar) {
			if (_bottombar.getVisibility() != View.GONE) {
				_bottombar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Position counter whose value modulo 3 names the slot on screen (0 previous, 1 current, 2
	 * next), kept in step with showNext and showPrevious.
	 */
	private transient int _index = 1;
	
	// PUSH right in and out animation
	public void previous(View view) {
		_viewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_right_in);
		_viewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_right_out);
		_viewFlipper.showPrevious();
		
		previousWeek();
		final int currentWeekIndex = _currentWeekIndex;
		
		// The week is copied into a final local so the delayed title shows the value from this
		// step even if more swipes follow within 500 ms.
		_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				updateWeeklyPicTitle(currentWeekIndex);
			}
		}, 500);

		// set back the left in and out for next use
		_viewFlipper.setInAnimation(this.getApplicationContext(), R.anim.push_left_in);
		_viewFlipper.setOutAnimation(this.getApplicationContext(), R.anim.push_left_out);

		// Adding 300, a multiple of 3, keeps the slot the same but stops _index - 1 going
		// negative, where % would give a negative remainder and getImageView would return null.
		// Example: _index 1 becomes 301, then 300, so slot 0 is shown and slot 299 % 3 = 2 is
		// refilled.
		if (_index < 2) {
		    _index += 300;
		}
		_index--;
		// Refills the slot that the next showPrevious will bring in with the week before the new
		// current one.
		getImageView(_index - 1).setImageBitmap(FileUtils.readAsBitmap(getApplicationContext(), String.format(PIC_TEMPLATE, getPreviousWeekIndex())));
	}

	// PUSH left in and out animation
	public void next(View view) {
		// Uses whatever animations the flipper holds now; previous restores the push-left pair
		// after its own step.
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
		// Example: from _index 1 at week 5, _index becomes 2 (the next slot, week 6, is shown) and
		// slot 3 % 3 = 0, the old previous view, is loaded with week 7.
		getImageView(_index + 1).setImageBitmap(FileUtils.readAsBitmap(getApplicationContext(), String.format(PIC_TEMPLATE, getNextWeekIndex())));
	}

	private void updateWeeklyPicTitle(int currentWeekIndex) {
		if (null != _textWeeklyPicTitle) {
			_textWeeklyPicTitle.setText(getResources().getString(R.string.weekly_pics, currentWeekIndex));
		}
	}
	
	/**
	 * Steps back one week, wrapping 1 to 40.
	 */
	private void previousWeek() {
	    if (_currentWeekIndex > PIC_START) {
            _currentWeekIndex = (_currentWeekIndex - 1);
        } else {
            _currentWeekIndex = PIC_END;
        }
	}

	/**
	 * Steps forward one week, wrapping 40 to 1.
	 */
	private void nextWeek() {
	    if (_currentWeekIndex < PIC_END) {
	        _currentWeekIndex = (_currentWeekIndex + 1);
        } else {
            _currentWeekIndex = PIC_START;
        }
	}

	/**
	 * Neighbour weeks are computed without changing _currentWeekIndex, using the same wrap as
	 * previousWeek and nextWeek.
	 */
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
	 * Maps a position counter to its ImageView by remainder; a negative argument falls to default
	 * and yields null.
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
		// Touches not consumed by a child view reach the activity here and are fed to the gesture
		// detector built in onCreate.
		if (null != _gestureDetector) {
			return _gestureDetector.onTouchEvent(event);
		} else {
			return super.onTouchEvent(event);
		}
	}
}
