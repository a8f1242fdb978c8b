/*
 * Shows one month as a 35- or 42-cell calendar grid of Journal entries and displays the mood and
 * text of the selected day. Cells before the 1st and after the last day come from the neighbouring
 * months. onCreate reads year, month and day from the intent, initList builds _journals and
 * overlays stored entries, then initView binds the grid adapter and its click handling. Each month
 * change re-runs initList, pushes the new list and boundary indices into the adapter, and then
 * refreshes it. Leaving returns the selected cell's time with MONTHLY_RESULT_OK.
 */
package com.ralnetra.haoyun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.picture.adapter.DayAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JournalMonthlyActivity extends AbstractActivity {

	private static final String TAG = JournalMonthlyActivity.class.getSimpleName();
	/**
	 * Result code that finish(long) sets along with the chosen date.
	 */
	public final static int MONTHLY_RESULT_OK = 10;

	GridView _calendar;

	TextView _yearTitle;
	TextView _monthTitle;
	TextView _yearJournal;
	TextView _dateJournal;
	TextView _textJournal;
	ImageView _moodImage;

	int _year;
	int _month;
	int _day;

	private ImageButton _btnMonth;
	private ImageButton _btnDay;

	List<Journal> _journals = new ArrayList<Journal>();

	int _indexOfFirstDay; // 1st of Month;
	int _indexOfLastDay; // last of Month;
	int _indexOfToday; // day passed in;

	/**
	 * Index in _journals of the selected cell; backToJournal returns that cell's date.
	 */
	int _position;

	DayAdapter _dayAdapter;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.journal_monthly;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData must run before initView, because the adapter is built from the list and
		// indices that initData fills.
		if (getIntent() != null) {
			Bundle bundle = getIntent().getExtras();
			initData(bundle);
			initView();
		}
	}

	/**
	 * Without extras, _year, _month and _day keep their current values, which are 0 on first
	 * creation.
	 */
	private void initData(Bundle bundle) {
		if (bundle != null) {
			_year = bundle.getInt("year");
			_month = bundle.getInt("month");
			_day = bundle.getInt("day");
		}
		initList();
	}

	private void initList() {
		_journals.clear();
		Date firstDayOfMonth = getFirstDayOfMonth(_year, _month);
		// DAY_OF_WEEK is 1 for Sunday, so subtracting one gives a Sunday-first column from 0 to 6.
		_indexOfFirstDay = getWeekDay(firstDayOfMonth) - 1;
		Date lastDayOfMonth = getLastDayOfMonth(_year, _month);

		_indexOfLastDay = _indexOfFirstDay
				+ getDaysOfMonth(firstDayOfMonth, lastDayOfMonth);

		int listSize;

		// Five weeks fit unless the last day reaches cell 35. A 31-day month starting on a
		// Wednesday has first index 3 and last index 3 + 30 = 33, so it gets 35 cells. Starting on
		// a Saturday gives 6 + 30 = 36, so it gets 42.
		if (_indexOfLastDay < 35) {
			listSize = 35;
		} else {
			listSize = 42;
		}

		int i;

		// Cells step whole calendar days from the 1st, so a daylight-saving shift keeps each cell
		// on its own day.
		Calendar cell = Calendar.getInstance();
		// Leading cells count back from the 1st: cell 0 is _indexOfFirstDay days earlier, and the
		// last leading cell is the day before.
		if (_indexOfFirstDay > 0) {
			for (i = 0; i < _indexOfFirstDay; i++) {
				cell.setTime(firstDayOfMonth);
				cell.add(Calendar.DAY_OF_MONTH, i - _indexOfFirstDay);
				_journals.add(new Journal(cell.getTimeInMillis()));
			}
		}
		long monthStart = firstDayOfMonth.getTime();

		// A cell matching the passed-in date sets both _indexOfToday and _position; if none
		// matches, they keep their earlier values.
		for (i = _indexOfFirstDay; i < listSize; i++) {
			cell.setTimeInMillis(monthStart);
			cell.add(Calendar.DAY_OF_MONTH, i - _indexOfFirstDay);
			long mills = cell.getTimeInMillis();
			Log.d(TAG, "mills:" + mills);
			Journal journal = new Journal(mills);
			_journals.add(journal);
			if (journal.getYear() == _year && journal.getMonth() == _month
					&& journal.getDay() == _day) {
				_indexOfToday = i;
				_position = i;
			}
			Log.d(TAG, _journals.get(i).getDate().toGMTString());
		}
		// Runs only after the grid is fully filled, because setJournalFromDB replaces existing
		// cells by index.
		setJournalFromDB(_indexOfFirstDay);
	}

	void initView() {
		_calendar = (GridView) findViewById(R.id.journal_calender);
		// The adapter gets both boundary indices so that it can tell the cells of the shown month
		// from the neighbouring ones.
		_dayAdapter = new DayAdapter(this, _journals, _indexOfFirstDay,
				_indexOfLastDay);
		_calendar.setAdapter(_dayAdapter);

		_yearTitle = (TextView) findViewById(R.id.text_year_title);
		_monthTitle = (TextView) findViewById(R.id.text_month_title);
		_yearJournal = (TextView) findViewById(R.id.text_year_journal);
		_dateJournal = (TextView) findViewById(R.id.text_date_journal);
		_moodImage = (ImageView) findViewById(R.id.image_mood);
		_textJournal = (TextView) findViewById(R.id.text_journal);

		_btnDay = (ImageButton) findViewById(R.id.btn_day);
		_btnMonth = (ImageButton) findViewById(R.id.btn_month);

		// Sets the initial button states before the first entry is shown.
		viewByMonth(null);
		showJournal(_journals.get(_indexOfToday));
		_calendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A click has three cases: a cell of the previous month, a cell of the next month,
				// or a day of the shown month.
				_position = position;
				// Cells before the 1st belong to the previous month. After the switch that same
				// date is in the new grid's final week, at size + position - 7, assuming that week
				// holds it; _position moves there too, after the rebuild has reset it.
				if (position < _indexOfFirstDay) {
					preMonth();
					int posi = (_dayAdapter.getJournals().size()) + position
							- 7;
					_position = posi;
					_dayAdapter.setSelectedPositon(posi);
					_dayAdapter.notifyDataSetChanged();
					Journal journal = (Journal) _dayAdapter.getItem(posi);
					showJournal(journal);
				} else if (position > _indexOfLastDay) {
					// Cells after the last day belong to the next month, and in the new grid they
					// land in its first row at the same weekday column, where _position follows.
					int pos = position % 7;
					_dayAdapter.setSelectedPositon(pos);
					nextMonth();
					_position = pos;
					_dayAdapter.notifyDataSetChanged();
					Journal journal = (Journal) _dayAdapter.getItem(pos);
					showJournal(journal);
				} else {
					Journal journal = (Journal) _dayAdapter.getItem(position);
					showJournal(journal);
					_dayAdapter.setSelectedPositon(position);
					_dayAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Fills the titles and detail views from one entry; the suffixes come from string resources.
	 */
	private void showJournal(Journal journal) {
		String strYear = new StringBuilder(String.valueOf(journal.getYear()))
				.append(getString(R.string.str_year)).toString();
		_yearJournal.setText(strYear);
		_yearTitle.setText(strYear);
		String strMonth = new StringBuilder(String.valueOf(journal.getMonth()))
				.append(getString(R.string.str_month)).toString();
		_monthTitle.setText(strMonth);
		String strDate = new StringBuilder(String.valueOf(journal.getMonth()))
				.append(getString(R.string.str_month)).append(journal.getDay())
				.append(getString(R.string.str_day)).toString();
		_dateJournal.setText(strDate);
		// Moods 0 to 6 each map to one drawable; any other value leaves the previous image in
		// place.
		switch (journal.getMood().intValue()) {
		case 0:
			_moodImage.setImageResource(R.drawable.mood0_unkown);
			break;
		case 1:
			_moodImage.setImageResource(R.drawable.mood1_sad);
			break;
		case 2:
			_moodImage.setImageResource(R.drawable.mood2_excited);
			break;
		case 3:
			_moodImage.setImageResource(R.drawable.mood3_greedy);
			break;
		case 4:
			_moodImage.setImageResource(R.drawable.mood4_shy);
			break;
		case 5:
			_moodImage.setImageResource(R.drawable.mood5_happy);
			break;
		case 6:
			_moodImage.setImageResource(R.drawable.mood6_exhausted);
			break;

		}
		if (journal.getText() != null) {
			_textJournal.setText(journal.getText());
		} else {
			_textJournal.setText("");
		}
	}

	/**
	 * The View parameter lets a layout click handler call this; it also refreshes the grid.
	 */
	public void nextMonth(View v) {
		nextMonth();
		_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps December to January of the next year, rebuilds the list and hands it and its
	 * boundaries to the adapter. Callers must still call notifyDataSetChanged.
	 */
	private void nextMonth() {
		if (_month < 12) {
			_month++;
		} else {
			_year++;
			_month = 1;
		}
		initList();
		_dayAdapter.setJournals(_journals);
		_dayAdapter.setIndexOfFirstDay(_indexOfFirstDay);
		_dayAdapter.setIndexOfLastDay(_indexOfLastDay);
		String strYear = new StringBuilder(String.valueOf(_year)).append(
				getString(R.string.str_year)).toString();
		_yearTitle.setText(strYear);
		String strMonth = new StringBuilder(String.valueOf(_month)).append(
				getString(R.string.str_month)).toString();
		_monthTitle.setText(strMonth);
	}

	public void preMonth(View v) {
		preMonth();
		_dayAdapter.notifyDataSetChanged();
	}

	/**
	 * Mirrors nextMonth: January wraps to December of the previous year.
	 */
	private void preMonth() {
		if (_month > 1) {
			_month--;
		} else {
			_year--;
			_month = 12;
		}
		initList();
		_dayAdapter.setJournals(_journals);
		_dayAdapter.setIndexOfFirstDay(_indexOfFirstDay);
		_dayAdapter.setIndexOfLastDay(_indexOfLastDay);
		String strYear = new StringBuilder(String.valueOf(_year)).append(
				getString(R.string.str_year)).toString();
		_yearTitle.setText(strYear);
		String strMonth = new StringBuilder(String.valueOf(_month)).append(
				getString(R.string.str_month)).toString();
		_monthTitle.setText(strMonth);
	}

	/**
	 * The stored entry for day d replaces cell indexOfFirstDay + d - 1. For example, with first
	 * index 3, day 10 goes to cell 12.
	 */
	private void setJournalFromDB(int indexOfFirstDay) {
		Context ctx = getApplicationContext();
		JournalDBHelper db = new JournalDBHelper(ctx);
		List<Journal> journal = db.getJournals(_year, _month);

		for (int i = 0; i < journal.size(); i++) {
			Journal j = journal.get(i);
			int index = j.getDay() - 1;
			_journals.set(indexOfFirstDay + index, j);
		}

	}

	/**
	 * Calendar months are zero-based, hence month - 1; the time of day stays at the current time.
	 */
	private Date getFirstDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		return cal.getTime();
	}

	/**
	 * With a zero-based month, set(year, month, 1) is the 1st of the following month, and going
	 * back one day gives the last day. Month 12 rolls into January of the next year under
	 * Calendar's lenient handling.
	 */
	private Date getLastDayOfMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTime();
	}

	private int getWeekDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Returns the whole days between the two dates, one less than the month length: the 1st to the
	 * 31st gives 30.
	 */
	private int getDaysOfMonth(Date first, Date last) {
		// Rounded, as a daylight-saving shift makes the span an hour more or less than whole days.
		return (int) Math.round((last.getTime() - first.getTime()) / (24 * 3600 * 1000.0));
	}

	/**
	 * Marks the day button selected and the month button unselected.
	 */
	public void viewByMonth(View v) {
		_btnDay.setSelected(true);
		_btnMonth.setSelected(false);
	}

	/**
	 * Records the switch event, then returns to the caller the same way as backToJournal.
	 */
	public void viewByDay(View v) {
		tracker.trackEvent("Journal", "SwtichDayAndMonth", "", 1);
		backToJournal(v);
	}

	/**
	 * Returns the time of whichever cell is currently selected, which may lie in a neighbouring
	 * month.
	 */
	public void backToJournal(View view) {
		finish(_journals.get(_position).getDate().getTime());
	}

	public void showDayViewDetails(View view) {
		tracker.trackEvent("Journal", "MonthView", "BacktoDay", 1);
		backToJournal(view);
	}

	/**
	 * Sends the milliseconds back under the key "date" and closes the screen.
	 */
	private void finish(long date) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("date", date);
		intent.putExtras(bundle);
		setResult(MONTHLY_RESULT_OK, intent);
		finish();
	}

}
