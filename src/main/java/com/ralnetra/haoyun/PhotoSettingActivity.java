package com.ralnetra.haoyun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ralnetra.haoyun.bean.Mom;
import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's photos one at a time, from extra photo_position, with previous/next, the number, date
 * and title, and delete. Without a date (extra photo_album_date, the album of all photos) it shows
 * bar_my_photo_setting to set the title and the avatar; subclasses show their own bar instead.
 */
public class PhotoSettingActivity extends AbstractActivity {

	/**
	 * 3 and 4 are taken by TodayPhotoSettingActivity.
	 */
	protected static final int DIALOG_SET_TITLE = 5;
	protected static final int DIALOG_DELETE = 6;

	protected List<Photo> _photos = new ArrayList<Photo>();

	/**
	 * Date of the album ("yyyy.MM.dd"), or null for all photos.
	 */
	protected String _dateString;

	/**
	 * Index in _photos of the photo shown.
	 */
	protected int _currentPhotoIndex;

	private ImageView _imagePhoto;
	private EditText _editTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_dateString = getStringParam("photo_album_date");
		// showPhoto reads _photos at this index, so it must lie within the list that loadData
		// builds.
		_currentPhotoIndex = getIntParam("photo_position");

		// Only the album of all photos shows the title and avatar bar.
		if (_dateString == null) {
			findViewById(R.id.bar_my_photo_setting).setVisibility(View.VISIBLE);
		}
		// The flipper's current child is the single image view used for every photo.
		_imagePhoto = (ImageView) ((ViewFlipper) findViewById(R.id.viewFlipperMyPic)).getCurrentView();

		loadData();
		showPhoto();
	}

	/**
	 * Fills _photos with all photos, in the order of the album.
	 */
	protected void loadData() {
		_photos.clear();
		for (String filename : FileUtils.listFiles(FileUtils.getPhotoPath())) {
			_photos.add(new Photo(filename));
		}
	}

	protected void showPhoto() {
		Photo photo = _photos.get(_currentPhotoIndex);
		_imagePhoto.setImageBitmap(FileUtils.readAsBitmap(FileUtils.getPhotoPath(), photo.getFilename()));
		((TextView) findViewById(R.id.text_photo_number)).setText((_currentPhotoIndex + 1) + "/" + _photos.size());
		((TextView) findViewById(R.id.text_photo_date)).setText(photo.getDateText());
		((TextView) findViewById(R.id.text_photo_title)).setText(photo.getTitle());
		// Disabling the buttons at the ends keeps previous and next within the list.
		findViewById(R.id.btnPrevious).setEnabled(_currentPhotoIndex > 0);
		findViewById(R.id.btnForward).setEnabled(_currentPhotoIndex < _photos.size() - 1);
	}

	public void previous(View v) {
		_currentPhotoIndex--;
		showPhoto();
	}

	public void next(View v) {
		_currentPhotoIndex++;
		showPhoto();
	}

	public void setPhotoTitle(View v) {
		showDialog(DIALOG_SET_TITLE);
	}

	public void deletePhoto(View v) {
		showDialog(DIALOG_DELETE);
	}

	public void setAsAvatar(View v) {
		Photo photo = _photos.get(_currentPhotoIndex);
		// Copies the photo's bitmap to the avatar file. The toast shows only when the save
		// succeeds.
		if (FileUtils.saveBitmap(FileUtils.readAsBitmap(FileUtils.getPhotoPath(), photo.getFilename()), Mom.getAvatar())) {
			Toast.makeText(this, R.string.str_config_head_success, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SET_TITLE:
			_editTitle = new EditText(this);
			_editTitle.setSingleLine();
			_editTitle.setHint(R.string.str_pic_name);
			return new AlertDialog.Builder(this).setTitle(R.string.str_pic_name_setting).setView(_editTitle)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The title is part of the file name, so the file is renamed.
							Photo photo = _photos.get(_currentPhotoIndex);
							photo.setTitle(_editTitle.getText().toString().trim());
							photo.rename();
							showPhoto();
						}
					}).create();
		case DIALOG_DELETE:
			return new AlertDialog.Builder(this).setTitle(R.string.str_confirm_delete)
					.setPositiveButton(R.string.cancel, null)
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							FileUtils.delete(FileUtils.getPhotoPath(), _photos.get(_currentPhotoIndex).getFilename());
							// Reloaded from disk after the delete. Removing the only photo closes
							// the screen.
							loadData();
							if (_photos.isEmpty()) {
								finish();
								return;
							}
							// Deleting the last photo moves to the new last one. For example, with
							// 5 photos, deleting index 4 shows index 3 as 4/4.
							if (_currentPhotoIndex >= _photos.size()) {
								_currentPhotoIndex = _photos.size() - 1;
							}
							showPhoto();
						}
					}).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * The title dialog is kept between uses; it starts from the shown photo's title each time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_SET_TITLE) {
			// Reset from the current photo, since the same dialog and EditText are reused.
			_editTitle.setText(_photos.get(_currentPhotoIndex).getTitle());
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.photo_setting;
	}
}
