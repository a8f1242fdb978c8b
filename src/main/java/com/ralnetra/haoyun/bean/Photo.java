package com.ralnetra.haoyun.bean;

import android.graphics.Bitmap;

import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

public class Photo implements Comparable<Photo> {

	public static final String SEPERATOR = "@";
	public static final String DEFAULT_EXTENSION = ".jpg";
	
	/**
	 * The timestamp leads the filename, which is how Journal finds a photo by prefix.
	 */
	private long _createdAt; // key: timestamp in milliseconds
	private String _title;
	private String _date;
	private String _extension = DEFAULT_EXTENSION;
	private String _filename;
	
	public Photo(long createdAt, String extension) {
		_createdAt = createdAt;
		_extension = extension; // include the dot (.)
		// The date text is derived from the timestamp in yyyy.MM.dd form.
		_date = DateUtils.transform(createdAt, "yyyy.MM.dd");
	}
	
	public Photo(long createdAt, String extension, String date) {
		_createdAt = createdAt;
		_extension = extension; // include the dot (.)
		
		// A null date falls back to the timestamp's own date.
		if(date!= null) {
			_date = date;
		} else {
			_date = DateUtils.transform(createdAt, "yyyy.MM.dd");
		}
	}
	
	// recover from filename: createdAt@date@encodedTitle.extension
	public Photo(String filename) {
		// For example, "123@d@A+B.png" gives createdAt 123, date "d", title "A B" and extension
		// ".png". Parts left out of the name keep their defaults.
		_filename = filename;
		
		if(!StringUtils.isNullOrEmpty(filename)) {
			
			// Only the last dot counts, so the dots inside the date part stay in the name when an
			// extension is present. A name without a dot keeps the ".jpg" default.
			int index = filename.lastIndexOf(".");
			if(index != -1) {
				_extension = filename.substring(index);
				filename = filename.substring(0, index); // remove extension
			}
			
			// "@" has no special meaning in a regex, so the split is literal. A first part that is
			// not a number makes parseLong throw NumberFormatException.
			String[] strs = filename.split(SEPERATOR);
			if(strs.length > 0) { // 1st element
				_createdAt = Long.parseLong(strs[0].trim());
			}
			if(strs.length > 1) { // 2nd element
				_date = strs[1].trim();
			}
			if(strs.length > 2) { // 3rd element
				// The one-argument decode uses the platform default charset, as does the
				// URLEncoder.encode call in generateFilename.
				_title = URLDecoder.decode(strs[2].trim());
			}
		}
	}
	
	public String getFilename() {
		return _filename;
	}
	
	public long getCreatedAt() {
		return _createdAt;
	}

	public void setCreatedAt(long key) {
		_createdAt = key;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	// date as String
	public String getDateText() {
		return _date;
	}

	// date as Date
	public Date getDate() {
		return DateUtils.transform(_date, "yyyy.MM.dd");
	}

	public void setDate(String date) {
		_date = date;
	}
	
	public void setDate(int year, int month, int day) {
		_date = String.format("%4d.%02d.%02d", year, month, day);
	}

	public String getExtension() {
		return _extension;
	}

	public void setExtension(String extension) {
		_extension = extension;
	}
	
	public boolean save(Bitmap bitmap) {
		// The filename is recorded only when the write succeeds, so a failed save leaves
		// getFilename unchanged.
		String filename = generateFilename();
		if(FileUtils.saveBitmap(bitmap, FileUtils.getPhotoPath(), filename)) {
			_filename = filename;
			return true;
		}
		return false;
	}
	
	public boolean rename() {
		// Moves the current file to a name built from the current fields, e.g. after setTitle.
		// _filename changes only on success.
		String newFilename = generateFilename();
		if(FileUtils.rename(FileUtils.getPhotoPath(), _filename, newFilename)) {
			_filename = newFilename;
			return true;
		}
		return false;
	}
	
	public String generateFilename() {
		// createdAt@date@encodedTitle.extension
		StringBuilder buf = new StringBuilder();
		buf.append(_createdAt)
			.append(SEPERATOR);
		
		if(_date != null) {
			buf.append(_date);
		}
		buf.append(SEPERATOR);
		
		if(!StringUtils.isNullOrEmpty(_title)) {
			buf.append(URLEncoder.encode(_title));
		}
		
		if(_extension != null) {
			buf.append(_extension);
		}
		
		return buf.toString();
	}

	@Override
	public String toString() {
		return "Photo [_filename=" + _filename + ", _createdAt=" + _createdAt + ", _title=" + _title + ", _date=" + _date + ", _extension=" + _extension + "]";
	}

	@Override
	public int compareTo(Photo another) {
		// Long.compare sorts earlier photos first without subtracting the two longs.
		return Long.compare(_createdAt, another.getCreatedAt());
	}

}
