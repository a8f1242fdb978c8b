// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: a banner's size in dp.
package com.google.ads;

public class AdSize {
	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
