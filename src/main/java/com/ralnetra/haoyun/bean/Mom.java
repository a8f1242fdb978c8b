/*
 * Holds the mother's profile: name, due date, height, and starting weight and waist. The avatar
 * image is kept under a fixed file name in the avatar directory. Loading the class deletes the
 * older avatar.jpg file through the static block. Due dates can be set from a Date or from text
 * parsed by DateUtils. Two helpers split the starting weight into whole and tenths parts for
 * display.
 */
package com.ralnetra.haoyun.bean;

import android.util.Log;

import com.ralnetra.haoyun.util.DateUtils;
import com.ralnetra.haoyun.util.FileUtils;

import java.util.Date;

public class Mom {

	public static final String AVATAR = "avatar";
	
	@Deprecated
	private static final String AVATAR_OLD = "avatar.jpg";
	
	private static final String STRING_EMPTY = "";
	
	private static final String TAg = Mom.class.getSimpleName();
	
	static {
		// delete old avatar photo
		FileUtils.delete(FileUtils.getAvatarPath(), AVATAR_OLD);
	}
	
	private String _name;
	private Date _dueDate;
	private int _height;
	private double _originalWeight;
	private int _originalWaist;

	/**
	 * The avatar directory path followed directly by "avatar", with no extension.
	 */
	public static String getAvatar() {
		return FileUtils.getAvatarPath() + AVATAR;
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}
	
	public Date getDueDate() {
		return _dueDate;
	}
	
	/**
	 * When required is true and no due date is set, today's date is returned so the caller gets a
	 * value. Otherwise the stored field is returned as it is, null included.
	 */
	public Date getDueDate(boolean required) {
		return (required && _dueDate == null) ? DateUtils.getToday() : _dueDate;
	}
	
	public String getDueDateAsString() {
		return DateUtils.transform(_dueDate);
	}

	/**
	 * The argument must be non-null, because the log line reads its getTime before the field is
	 * set.
	 */
	public void setDueDate(Date dueDate) {
		// java.util.Date
		Log.d(TAg, "setDueDate as Date: " + dueDate + " / " + dueDate.getTime());
		_dueDate = dueDate;
	}
	
	public void setDueDate(String dueDate) {
		// java.lang.String
		_dueDate = DateUtils.transform(dueDate);
		Log.d(TAg, "setDueDate as String: " + dueDate + " / " + _dueDate);
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public double getOriginalWeight() {
		return _originalWeight;
	}

	public void setOriginalWeight(double originalWeight) {
		_originalWeight = originalWeight;
	}

	public int getOriginalWaist() {
		return _originalWaist;
	}

	public void setOriginalWaist(int originalwaist) {
		_originalWaist = originalwaist;
	}

	@Override
	public String toString() {
		return "Mom [name=" + _name + ", dueDate=" + _dueDate + ", height=" + _height + ", originalWeight=" + _originalWeight
				+ ", originalWaist=" + _originalWaist + "]";
	}

	public String getOriginalWeight1String() {
		// Whole kilograms only, e.g. 52.4 gives "52". Zero or below means unset and gives "".
		return _originalWeight > 0 ? (int)_originalWeight + STRING_EMPTY : STRING_EMPTY;
	}
	
	public String getOriginalWeight2String() {
		// First decimal digit, rounded to tenths so that a float round trip keeps it, e.g. 52.4 gives 4.
		int weight2 = ((int)Math.round(_originalWeight * 10)) % 10;
		return (_originalWeight > 0 || weight2 > 0) ? weight2 + STRING_EMPTY : STRING_EMPTY;
	}
	
}
