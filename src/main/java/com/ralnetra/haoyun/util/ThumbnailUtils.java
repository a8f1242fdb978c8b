package com.ralnetra.haoyun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

/**
 * Builds thumbnails of pictures picked from the device.
 */
public class ThumbnailUtils {

	/**
	 * Longest side of a thumbnail, in pixels.
	 */
	private static final int TARGET_SIZE = 512;

	/**
	 * Decodes a subsampled picture from the descriptor: the bounds are read first, then the
	 * picture is decoded with the power-of-two sample size that keeps both sides at least
	 * TARGET_SIZE (or the whole picture when it is smaller). With rgb565 the bitmap takes half the
	 * memory.
	 */
	public static Bitmap createImageThumbnail(FileDescriptor fd, boolean rgb565) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Reads only the size: no pixels are decoded, and the returned bitmap is null.
		BitmapFactory.decodeFileDescriptor(fd, null, bounds);

		int sampleSize = 1;
		// For example, a 3000x2000 picture gets sample size 2 (1500x1000), because size 4 would
		// make the height 500, below 512.
		while (bounds.outWidth / (sampleSize * 2) >= TARGET_SIZE && bounds.outHeight / (sampleSize * 2) >= TARGET_SIZE) {
			sampleSize *= 2;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		if (rgb565) {
			options.inPreferredConfig = Bitmap.Config.RGB_565;
		}
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}
}
