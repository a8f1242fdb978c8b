/*
 * Photo settings screen for one date's photos. It shows an extra bar and rebuilds _photos with the
 * same "@date@" filter as the album, so positions passed from the album still line up.
 * addToJournal stores the current photo's creation timestamp on the journal row for that date,
 * creating the row if none exists. It then reports the outcome through one of two dialogs.
 */
package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralnetra.haoyun.bean.Journal;
import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.db.JournalDBHelper;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.util.List;

public class TodayPhotoSettingActivity extends PhotoSettingActivity
{
	/**
	 * This id and DIALOG_ADD_TO_JOURNAL_SUCCESS are handled here; every other id is passed on to
	 * the base class.
	 */
	protected static final int DIALOG_ADD_TO_JOURNAL_FAILED = 4;
	protected static final int DIALOG_ADD_TO_JOURNAL_SUCCESS = 3;
	private static final String TAG = TodayPhotoSettingActivity.class.getSimpleName();
	/**
	 * Created lazily on the first addToJournal and kept for later calls.
	 */
	private JournalDBHelper _dbHelper;

	@Override
	public void onCreate ( Bundle saveInstanceState )
	{
		super.onCreate(saveInstanceState);
		findViewById(R.id.bar_today_photo_setting).setVisibility(
			View.VISIBLE);
		Log.d(TAG, "onCreated: date=" + _dateString);
	}

	@Override
	protected void loadData ()
	{
		_photos.clear();
		List<String> filenames = FileUtils.listFiles(FileUtils
			.getPhotoPath());
		// Must match the album's filter, or the incoming photo position would point at a different
		// file.
		String filter = "@" + _dateString + "@";
		for ( String filename : filenames ) {
			if ( filename.contains(filter) )
			{
				_photos.add(new Photo(filename));
			}
		}
		Log.d(TAG, "load photos: " + _photos.size());
	}

	@Override
	protected Dialog onCreateDialog ( int id )
	{
		switch ( id ) {
		case DIALOG_ADD_TO_JOURNAL_SUCCESS:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder
				.setTitle(R.string.text_photo_setting_add_to_journal_success)
				.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						public void onClick ( DialogInterface dialog,
							int id )
						{
							// Managed dialogs are kept, so cancel only hides this one for later
							// reuse.
							dialog.cancel();
						}
					});
			// create alert dialog
			AlertDialog alertDialog = builder.create();
			return alertDialog;
		case DIALOG_ADD_TO_JOURNAL_FAILED:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

			builder1
				.setTitle(R.string.text_photo_setting_add_to_journal_failed)
				.setPositiveButton(
					getResources().getString(R.string.ok),
					new DialogInterface.OnClickListener()
					{
						public void onClick ( DialogInterface dialog,
							int id )
						{
							dialog.cancel();
						}
					});
			// create alert dialog
			AlertDialog alertDialog1 = builder1.create();
			return alertDialog1;
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	public void addToJournal ( View v )
	{
		tracker.trackEvent("TodayImage", "SetAsThumb", "", 1);
		// Without a date there is no journal id to look up, so the method fails early with the
		// failure dialog.
		if (StringUtils.isNullOrEmpty(_dateString))
		{
			Log.e(TAG, "add photo to journal, but date is empty: date="
				+ _dateString);
			showDialog(DIALOG_ADD_TO_JOURNAL_FAILED);
			return;
		}

		if ( _dbHelper == null ) {
			_dbHelper = new JournalDBHelper(this);
		}

		// Dots are removed to form the row key. For example, "12.34" becomes "1234", and that
		// string is also parsed as the numeric id of a new Journal.
		String dateString = _dateString.replaceAll("\\.", "");
		Journal journal = _dbHelper.getJournal(dateString);
		if ( journal == null ) {
			journal = new Journal();
			journal.setId(StringUtils.toInt(dateString));
		}

		// Only the timestamp is updated; other fields of an existing journal keep their values.
		journal.setPhotoTimestamp(_photos.get(_currentPhotoIndex)
			.getCreatedAt());

		// The boolean result of insertOrUpdate alone chooses which dialog appears.
		if ( _dbHelper.insertOrUpdate(journal) ) {
			showDialog(DIALOG_ADD_TO_JOURNAL_SUCCESS);
		}
		else
		{
			showDialog(DIALOG_ADD_TO_JOURNAL_FAILED);
		}
	}
}
