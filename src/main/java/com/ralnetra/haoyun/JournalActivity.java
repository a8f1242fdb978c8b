/*
 * Shows and edits one day's pregnancy journal entry: its date, baby week count, weight and waist,
 * mood, text and photo. The entry is held in _journal. onCreate loads it from JournalDBHelper
 * using a date id from the intent extras, and each reload refills every view through the
 * updateJournal* methods. Horizontal flings save the entry and move one day forward or back, and
 * onPause saves as well. The shape, mood and delete dialogs are built once in onCreateDialog, and
 * the monthly view returns a date that reloads the page.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Journal.Mood;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.PregnancyUtils;
import com.ralnetra.haoyun.util.SettingsUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.Calendar;
import java.util.Date;

public class JournalActivity extends AbstractActivity {

  private static final String TAG = JournalActivity.class.getSimpleName();

  /**
   * Dialog ids passed to showDialog. Any other id falls through to the superclass in
   * onCreateDialog.
   */
  protected static final int DIALOG_SET_SHAPE = 1;
  protected static final int DIALOG_SET_MOOD = 2;
  protected static final int DIALOG_DELETE = 3;

  /**
   * Inflated view of the shape dialog, kept as a field because onPrepareDialog and the OK listener
   * read its edit fields later. It stays null until the shape dialog is first created.
   */
  protected View viewShape;

  protected static final String HELP_FILE = "Journal.txt";

  /**
   * Extra key for the journal id used as a date identifier. onCreate reads it, and
   * startTrendChartActivity sends it to the trend chart.
   */
  public static final String KEY_JOURNAL_DATE = "journal_date";
  
  /**
   * Bundle keys for the year, month and day handed to the monthly view.
   */
  public static final String YEAR = "year";
  public static final String MONTH = "month";
  public static final String DAY = "day";

  /**
   * Entry currently on screen. Whenever the database holds an entry for its id, the stored copy
   * replaces it.
   */
  private Journal _journal;

  private ImageButton _btnDay;
  private ImageButton _btnMonth;

  private TextView _textDate;
  private TextView _textWeek;
  private TextView _textWeight;
  private TextView _textWaist;
  private ImageView _imageMood;
  private ImageView _imagePhoto;
  private EditText _editText;

  /**
   * Both detectors share one listener and are fed the activity's touch events from onTouchEvent,
   * so either one can report a fling.
   */
  private GestureDetector _gestureDetectorOfDate;
  private GestureDetector _gestureDetectorOfWeek;
  
  /**
   * Only onFling acts. The other callbacks just log and return false, so they consume nothing.
   */
  private OnGestureListener _onGestureListener = new OnGestureListener(){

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
      return false;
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
      
      tracker.trackEvent("Journal", "DayView", "Browse", 1);
      
      boolean result = true;
      // A fling counts only when the horizontal travel exceeds 50 pixels. For example, a start x
      // of 300 and an end x of 200 give 100 > 50, a left swipe that saves and shows the next day.
      // Smaller moves return false, so onTouchEvent falls back to the superclass.
      if (e1.getX() - e2.getX() > 50) {
        // 向左滑动
        save();
        reload(1);
      } else if (e2.getX() - e1.getX() > 50) {
        // 向右滑动
        save();
        reload(-1);
      } else {
        result = false;
      }

      return result;
    }
    
  };
  
  /**
   * Shifts the entry by dayOffset days, re-reads it from the database and refreshes every view; an
   * offset of 0 keeps the date, as onRestart uses. Calendar rolls across month and year ends, so
   * one day after 31 January is 1 February.
   */
  private void reload(int dayOffset) {

    if (dayOffset != 0) {
      Calendar c = Calendar.getInstance();
      c.setTime(_journal.getDate());
      c.add(Calendar.DAY_OF_MONTH, dayOffset);

      // Cleared before the date changes, so a day with no stored entry starts blank rather than
      // carrying the previous day's values.
      _journal.clear();
      _journal.setDate(c.getTimeInMillis());
    }

    // A null result means nothing is stored for this id, and the cleared entry stays in use.
    Journal j = new JournalDBHelper(this).getJournal(_journal.getId());
    if (j != null) {
      _journal = j;
    }
    Log.d(TAG, "reload journal: " + _journal);
    updateJournalDate();
    updateJournalShape();
    updateJournalMood();
    updateJournalText();
    updateJournalPhoto();
    
    // Resets the day/month button selection, which viewByMonth changed when leaving for the
    // monthly view.
    viewByDay(null);
  }
  
  /**
   * Jumps straight to an absolute date, as returned by the monthly view, then re-reads and
   * refreshes the same way as reload(int).
   */
  private void reload(long date) {

    // 设置新日期，同时清除原有的增减记录状态
    _journal.clear();
    _journal.setDate(date);

    Journal j = new JournalDBHelper(this).getJournal(_journal.getId());
    if (j != null) {
      _journal = j;
    }
    Log.d(TAG, "reload journal: " + _journal);
    updateJournalDate();
    updateJournalShape();
    updateJournalMood();
    updateJournalText();
    updateJournalPhoto();
    
    viewByDay(null);
  }

  /**
   * Typed text lives only in the edit box, so it is copied into the entry before the database
   * write.
   */
  private void save() {
    _journal.setText(_editText.getText().toString());
    new JournalDBHelper(this).insertOrUpdate(_journal);
  }

  @Override
  protected int getContentViewResourceId() {
    return R.layout.journal;
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A fresh Journal supplies the default id, which is used when the intent carries no date
    // extra.
    _journal = new Journal();
    long dateId = _journal.getId();

    // 优先从Activity上下文参数获取日期标识ID
    if (getIntent() != null && getIntent().getExtras() != null) {
      dateId = getIntent().getExtras().getLong(KEY_JOURNAL_DATE, _journal.getId());
    }

    // 再从数据库恢复上次的日志内容
    Journal j = new JournalDBHelper(this).getJournal(dateId);
    if (j != null) {
      _journal = j;
    }

    Log.d(TAG, "onCreate init journal: " + _journal);

    // 设置各组件
    _btnDay = (ImageButton) findViewById(R.id.btn_day);
    _btnMonth = (ImageButton) findViewById(R.id.btn_month);
    _textDate = (TextView) findViewById(R.id.text_date);
    _textWeek = (TextView) findViewById(R.id.text_week);
    _textWeight = (TextView) findViewById(R.id.text_weight);
    _textWaist = (TextView) findViewById(R.id.text_waist);
    _imageMood = (ImageView) findViewById(R.id.image_mood);
    _imagePhoto = (ImageView) findViewById(R.id.photo);
    _editText = (EditText) findViewById(R.id.edit_journal);
    
    // Caps the entry text at 140 characters. Pasting 150 characters deletes positions 140 to 149
    // and shows a tip. The delete fires afterTextChanged again, but the length is then 140, so the
    // trimming stops.
    _editText.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      
      public void beforeTextChanged( CharSequence s, int start, int count, int after) {
      } 

      public void afterTextChanged( Editable s) {
        if ( null != s) {
          int len = s.toString().length();
          if ( len > 140) {
            s.delete( 140, len);
            
            Toast.makeText( JournalActivity.this, R.string.journal_text_140_tip, Toast.LENGTH_LONG).show();
          }
        }
      }
    });

    // These calls need the views found above, so they must stay after the findViewById block.
    updateJournalDate();
    updateJournalShape();
    updateJournalMood();
    updateJournalText();
    updateJournalPhoto();
    
    viewByDay(null);
    
    // 手势识别器
    _gestureDetectorOfDate = new GestureDetector( _textDate.getContext(), _onGestureListener);
    _gestureDetectorOfWeek = new GestureDetector( _textWeek.getContext(), _onGestureListener);
    
    firstRun();
  }

  private void updateJournalDate() {
    _textDate.setText(_journal.getDateTextWithSpace());

    // With no due date in the settings, the week count shows 0. Otherwise it is computed from the
    // due date and the entry's date.
    Date dueDate = SettingsUtils.getMom(getApplicationContext()).getDueDate();
    if (dueDate == null) {
      _textWeek.setText("0");
    } else {
      _textWeek.setText("" + PregnancyUtils.getBabyWeeks(dueDate, _journal.getDate()));
    }
  }

  private void updateJournalShape() {
    _textWeight.setText(_journal.getWeightText());
    _textWaist.setText(_journal.getWaistText());
  }

  private void updateJournalMood() {
    _imageMood.setImageResource(getMoodResourceId(_journal.getMood()));
  }

  private void updateJournalText() {
    _editText.setText(_journal.getText());
  }

  private void updateJournalPhoto() {
    if (_journal.hasPhoto()) {
      _imagePhoto.setImageBitmap(FileUtils.readAsBitmap(FileUtils.getPhotoPath(), _journal.getPhoto().getFilename()));
    } else {
      _imagePhoto.setImageBitmap(null);
    }
  }

  /**
   * Maps each mood to its drawable. A mood not listed here yields 0.
   */
  private int getMoodResourceId(Mood mood) {
    return Mood.UNKOWN == mood
        ? R.drawable.mood0_unkown
        : Mood.SAD == mood
            ? R.drawable.mood1_sad
            : Mood.EXCITED == mood
                ? R.drawable.mood2_excited
                : Mood.GREEDY == mood
                    ? R.drawable.mood3_greedy
                    : Mood.SHY == mood
                        ? R.drawable.mood4_shy
                        : Mood.HAPPY == mood
                            ? R.drawable.mood5_happy
                            : Mood.EXHAUSTED == mood
                                ? R.drawable.mood6_exhausted
                                : 0;
  }

  /**
   * showDialog calls this only once per id and then reuses the built dialog, so values that change
   * between openings are filled in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DIALOG_SET_SHAPE:
        LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        viewShape = inflater1.inflate(R.layout.dialog_journal_shape2, null);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1
            .setView(viewShape)
            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {

                EditText editWeight1 = (EditText) viewShape.findViewById(R.id.edit_weight_1);
                EditText editWeight2 = (EditText) viewShape.findViewById(R.id.edit_weight_2);
                EditText editWaist = (EditText) viewShape.findViewById(R.id.edit_waist);

                // Weight is the whole-number field plus one tenth of the second field. For
                // example, 62 and 5 give 62.5.
                _journal.setWeight(StringUtils.toInt(editWeight1.getText().toString())
                    + 0.1 * StringUtils.toInt(editWeight2.getText().toString()));
                _journal.setWaist(StringUtils.toInt(editWaist.getText().toString()));
                
                updateJournalShape();

                dialog.cancel();
              }
            });
        dialog = builder1.create();
        break;
      case DIALOG_SET_MOOD:
        LayoutInflater inflater2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View viewMood = inflater2.inflate(R.layout.dialog_journal_mood, null);
        AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
        builder2
            .setView(viewMood)
            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
            .setNegativeButton(R.string.journal_delete_mood, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // This button resets the mood to UNKOWN, which chooseMood itself never sets.
                _journal.setMood(Mood.UNKOWN);
                updateJournalMood();
                dialog.cancel();
              }
            });
        dialog = builder2.create();
        break;
      case DIALOG_DELETE:
        AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
        builder3
            .setTitle(R.string.journal_delete_confirm)
            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
              }
            })
            .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                // Deletes the stored row, then blanks the in-memory entry and every field view
                // except the date line.
                new JournalDBHelper(JournalActivity.this).delete(_journal.getId());

                _journal.clear();
                // Mood is set explicitly after clear so the mood image shows the unknown drawable.
                _journal.setMood(Mood.UNKOWN);

                updateJournalShape();
                updateJournalMood();
                updateJournalText();
                updateJournalPhoto();

                dialog.cancel();
              }
            });
        dialog = builder3.create();
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DIALOG_SET_SHAPE:
        // The dialog is reused, so its fields are refilled from the current entry on every
        // opening, which may by then be another day or hold changed values.
        EditText editWaist = (EditText) viewShape.findViewById(R.id.edit_waist);
        editWaist.setText(_journal.getWaistString());

        EditText editWeight1 = (EditText) viewShape.findViewById(R.id.edit_weight_1);
        EditText editWeight2 = (EditText) viewShape.findViewById(R.id.edit_weight_2);
        editWeight1.setText(_journal.getWeight1String());
        editWeight2.setText(_journal.getWeight2String());

        break;
    }
  }

  /**
   * Sets the button selection for the day view. v is unused, so onCreate and reload pass null.
   */
  public void viewByDay(View v) {
    _btnDay.setSelected(false);
    _btnMonth.setSelected(true);
  }

  /**
   * Opens the monthly view at the entry's year, month and day with request code 0.
   * onActivityResult handles the returned date.
   */
  public void viewByMonth(View v) {
    _btnDay.setSelected(true);
    _btnMonth.setSelected(false);
    
    // 统计：手动切换一次时间计数
    tracker.trackEvent("Journal", "SwtichDayAndMonth", "", 1);
    
    Bundle bundle = new Bundle();
    bundle.putInt(YEAR, _journal.getYear());
    bundle.putInt(MONTH, _journal.getMonth());
    bundle.putInt(DAY, _journal.getDay());
    
    startActivityForResult(JournalMonthlyActivity.class, bundle, 0);
  }

  public void startTodayAlbumActivity(View v) {
    tracker.trackEvent("Journal", "DayView", "ImageClick", 1);
    
    Bundle bundle = new Bundle();
    // The album receives the entry's date as text, not its id.
    bundle.putString("photo_album_date", _journal.getDateText());

    startActivity(TodayAlbumActivity.class, bundle);
  }

  public void startMyAlbumActivity(View v) {
    tracker.trackEvent("Journal", "Album", "", 1);
    
    startActivity(MyAlbumActivity.class);
  }
  
  public void startTrendChartActivity(View v) {
    tracker.trackEvent("Journal", "Trend", "", 1);
    
    Bundle bundle = new Bundle();
    bundle.putLong(KEY_JOURNAL_DATE, _journal.getId());

    startActivity(ShapeTrendActivity.class, bundle);
  }

  /**
   * setWeightShape, setWaistlineShape and setStatureShape each log a different event, and all
   * three open this same shape dialog.
   */
  public void setShape(View v) {
    showDialog(DIALOG_SET_SHAPE);
  }
  
  public void setWeightShape(View v) {
    tracker.trackEvent("Journal", "Weight", "", 1);
    
    setShape(v);
  }
  
  public void setWaistlineShape(View v) {
    tracker.trackEvent("Journal", "WaistLine", "", 1);
    
    setShape(v);
  }
  
  public void setStatureShape(View v) {
    tracker.trackEvent("Journal", "Stature", "", 1);
    
    setShape(v);
  }

  public void setMood(View v) {
    tracker.trackEvent("Journal", "Mood", "", 1);
    
    showDialog(DIALOG_SET_MOOD);
  }

  /**
   * Handles clicks on the mood views inside the mood dialog. An unrecognized id leaves the mood
   * unchanged but still closes the dialog.
   */
  public void chooseMood(View v) {
    Mood mood = Mood.UNKOWN;
    switch (v.getId()) {
      case R.id.mood_sad:
        mood = Mood.SAD;
        break;
      case R.id.mood_excited:
        mood = Mood.EXCITED;
        break;
      case R.id.mood_greedy:
        mood = Mood.GREEDY;
        break;
      case R.id.mood_shy:
        mood = Mood.SHY;
        break;
      case R.id.mood_happy:
        mood = Mood.HAPPY;
        break;
      case R.id.mood_exhausted:
        mood = Mood.EXHAUSTED;
        break;
    }

    if (mood != Mood.UNKOWN) {
      _journal.setMood(mood);
      updateJournalMood();
    }

    dismissDialog(DIALOG_SET_MOOD);
  }

  public void delete(View v) {
    tracker.trackEvent("Journal", "Delete", "", 1);
    
    showDialog(DIALOG_DELETE);
  }

  @Override
  protected String getHelpTitle() {
    return getResources().getString(R.string.journal);
  }

  @Override
  protected String getHelpFilename() {
    return HELP_FILE;
  }

  @Override
  protected String getFirstRunKey() {
    return "activity.journal";
  }

  @Override
  public void onRestart() {
    // Re-reads the current date from the database when returning to this screen, so changes saved
    // elsewhere show up.
    reload(0);
    super.onRestart();
  }

  @Override
  public void onPause() {
    // Saving here writes the text and other fields each time the screen leaves the foreground,
    // including before a fling's reload or another activity starts.
    save();
    super.onPause();
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Each event goes first to the date detector and then to the week detector, which runs only if
    // the first returns false. The superclass gets the event only when both return false.
    return (_gestureDetectorOfDate.onTouchEvent(event)) || (_gestureDetectorOfWeek.onTouchEvent(event)) ? true : 
      super.onTouchEvent(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Only MONTHLY_RESULT_OK reloads. The chosen date arrives as the long "date" extra and is
    // passed to reload(long).
    if ( resultCode == JournalMonthlyActivity.MONTHLY_RESULT_OK) {
      long date = data.getExtras().getLong("date");
      reload(date);
    }
  }

}
