/*
 * Draws one calendar cell per journal, with the day number over a background chosen from four
 * things: whether the date is today, whether the position lies within
 * indexOfFirstDay..indexOfLastDay, whether the journal is empty, and whether it is the selected
 * position. getView gets a day type from 0 to 6 from getDayType, and createView inflates a new
 * calendar_item view for it. The selection is held here and changed only through
 * setSelectedPositon.
 */
package com.ralnetra.haoyun.picture.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.haoyun.R;
import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.util.DateUtils;

import java.util.Date;
import java.util.List;

public class DayAdapter extends BaseAdapter
{
	private static final String TAG = DayAdapter.class.getSimpleName();
	
	/**
	 * Indexed by the day-type constants below, so its order must match them. Types 0 and 1 share
	 * one drawable and differ only by the grey cell background set in createView.
	 */
	static final int[] images =
	{	R.drawable.without_journal
	,	R.drawable.without_journal
	,	R.drawable.with_journal
	,	R.drawable.today_with_journal
	,	R.drawable.today_without_journal
	,	R.drawable.selected_with_journal
	,	R.drawable.selected_without_journal
	};
	
	static final int DEFAULT_DAY_THIS_MONTH = 0;			// 本月范围内没有日记
	static final int DEFAULT_DAY_OTHER_MONTH = 1;			// 不在本月范围内
	static final int DAY_WITH_JOURNAL = 2;				// 有日记
	static final int TODAY_WITH_JOURNAL = 3;					// 今天有日记
	static final int TODAY_WITHOUT_JOURNAL = 4;			// 今天没有日记
	static final int SELECTED_DAY_WITH_JOURNAL = 5;		// 被选中的有日记
	static final int SELECTED_DAY_WITHOUT_JOURNAL = 6;	// 被选中的没有日记
	
	int indexOfFirstDay;
	int indexOfLastDay;
	int today;
	int _index;
	/**
	 * -1 means no cell is selected, since positions start at 0.
	 */
	transient int _selectedPositon = -1;
	private Context _context;
	
	List<Journal> _journals;	
	
	public List<Journal> getJournals()
	{
		return _journals;
	}

	public void setJournals(List<Journal> journals)
	{
		this._journals = journals;
	}

	public int getIndexOfFirstDay()
	{
		return indexOfFirstDay;
	}

	public void setIndexOfFirstDay(int indexOfFirstDay)
	{
		this.indexOfFirstDay = indexOfFirstDay;
	}

	public int getIndexOfLastDay()
	{
		return indexOfLastDay;
	}

	public void setIndexOfLastDay(int indexOfLastDay)
	{
		this.indexOfLastDay = indexOfLastDay;
	}

	public DayAdapter(Context con, List<Journal> journals, int firstIndex, int lastIndex)
	{
		this._context = con;
		this._journals = journals;
		this.indexOfFirstDay = firstIndex;
		this.indexOfLastDay = lastIndex;
	}

	public int getCount()
	{
		// Cells before indexOfFirstDay and after indexOfLastDay are treated as other months' days,
		// so the list holds those padding cells too.
		return _journals.size();
	}
	
	public Object getItem(int position)
	{
		return _journals.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}
	
	public void setSelectedPositon(int position)
	{
		this._selectedPositon = position;
	}
	
	public int getSelectedPositon()
	{
		return _selectedPositon;
	}

	public View getView(int position, View convertView , ViewGroup parent)
	{
		int day = _journals.get(position).getDay();
		// dayType is from 0 to 6, not a drawable id; the drawable is looked up from images.
		int dayType = getDayType(_journals.get(position), this.isSelectedPosition(position), position);
		Log.d(TAG, "day type: " + dayType);
		View view = null;
		
		// Only the other-month type passes isOtherMonth as true. getDayType returns nothing
		// outside the seven constants, so the default branch is not reached.
		switch (dayType)
		{
		case DEFAULT_DAY_THIS_MONTH:
			view = createView(images[DEFAULT_DAY_THIS_MONTH], day, false, this.isSelectedPosition(position));
			break;
		case DEFAULT_DAY_OTHER_MONTH:
			view = createView(images[DEFAULT_DAY_OTHER_MONTH], day, true, this.isSelectedPosition(position));
			break;
		case DAY_WITH_JOURNAL:
			view = createView(images[DAY_WITH_JOURNAL], day, false, this.isSelectedPosition(position));
			break;
		case TODAY_WITH_JOURNAL:
			view = createView(images[TODAY_WITH_JOURNAL], day, false, this.isSelectedPosition(position));
			break;
		case TODAY_WITHOUT_JOURNAL:
			view = createView(images[TODAY_WITHOUT_JOURNAL], day, false, this.isSelectedPosition(position));
			break;
		case SELECTED_DAY_WITH_JOURNAL:
			view = createView(images[SELECTED_DAY_WITH_JOURNAL], day, false, this.isSelectedPosition(position));
			break;
		case SELECTED_DAY_WITHOUT_JOURNAL:
			view = createView(images[SELECTED_DAY_WITHOUT_JOURNAL], day, false, this.isSelectedPosition(position));
			break;
		default:
			break;
		}
		return view;
	}

	boolean isSelectedPosition(int position)
	{
		return position == this._selectedPositon;
	}

	/**
	 * Today comes first and ignores selection. Otherwise the range check is inclusive at both
	 * ends. A selected cell outside the range gets SELECTED_DAY_WITHOUT_JOURNAL even if its
	 * journal has text. Example: with indexOfFirstDay 2 and indexOfLastDay 32, a non-empty,
	 * selected journal at position 3 gives 5, and an unselected one at position 0 gives 1.
	 */
	private int getDayType(Journal journal, boolean isSelected, int position)
	{
		int type;
		Date date = journal.getDate();
		journal.getText();
		Log.d(TAG, "isSelected=" + isSelected);
		
		if (!DateUtils.isToday(date))
		{
			if (position >= indexOfFirstDay && position <= indexOfLastDay)
			{
				if (!journal.isEmpty())
				{
					type = isSelected ? SELECTED_DAY_WITH_JOURNAL : DAY_WITH_JOURNAL;
				} else
				{
					type = isSelected ? SELECTED_DAY_WITHOUT_JOURNAL : DEFAULT_DAY_THIS_MONTH;
				}
			} else
			{
				type = isSelected ? SELECTED_DAY_WITHOUT_JOURNAL : DEFAULT_DAY_OTHER_MONTH;
			}
		} else
		{
			type = journal.isEmpty() ? TODAY_WITHOUT_JOURNAL : TODAY_WITH_JOURNAL;
		}
		return type;
	}	
	
	private View createView(int resId, int day, boolean isOtherMonth, boolean isSelected)
	{
		LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.calendar_item, null);
		TextView title = (TextView)view.findViewById(R.id.text_day);
		Log.d(TAG, "res= " + resId);
		title.setBackgroundResource(resId);
		// Only the without_journal drawable, used by types 0 and 1, gets black text; every other
		// type gets white text.
		if (resId != R.drawable.without_journal)
		{
			title.setTextColor(0xFFFFFFFF);
		} else
		{
			title.setTextColor(0xFF000000);
		}
		// days outside the current month get a grey background
		if (isOtherMonth)
		{
			view.setBackgroundColor(Color.GRAY);
		} else
		{
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		title.setText(Integer.valueOf(day).toString());
		Log.d(TAG, "title=" + title.getText().toString());
		return view;
	}
}
