package com.ralnetra.haoyun.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class SystemUtils {

	public static final int FLING_DISTANCE = 50;
	
	private static float _density = 1.0f;
	
	/**
	 * Multiplies by density, so it converts dip to pixels, truncating toward zero.
	 */
	public static int getPxFromDip(int dip){
		return (int)(getDensity() * dip);
	}
	
	/**
	 * Returns the rounding loss of getPxFromDip(base) scaled by total. Example: density 1.5 and
	 * base 1 lose 0.5 per item; with total 10 that is 5 units, scaled once more to 7.
	 */
	public static int getShift(int base, int total){
		int result = 0;
		
		float ft = getDensity() * base - getPxFromDip(base);
		
		if(Math.abs(ft) > 1.0f / 100){
			result = getPxFromDip((int) (total * ft));
		}
		
		return result;
	}

	/**
	 * Uses the cached density, which stays 1.0 until initDensity runs with an Activity.
	 */
	public static float getDensity(){
		return getDensity(null);
	}
	public static float getDensity(Activity context){
		if(context != null){
			initDensity(context);
		}
		
		return _density;
	}
	
	public static void setDensity(float currentValue){
		_density = currentValue;
	}

	public static void initDensity(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();  
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);  
		_density  = dm.density;
	}
}
