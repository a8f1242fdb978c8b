/*
 * Shows photos as 70dip square thumbnails, loading them off the UI thread. getView either shows a
 * cached bitmap keyed by the photo's creation time or submits a Task to a four-thread pool. The
 * Task decodes a downsampled bitmap from the photo directory, caches it and posts
 * notifyDataSetChanged, so getView runs again and finds it. Photos with the same creation time
 * share one cache entry and one task.
 */
package com.ralnetra.haoyun.picture.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnetra.haoyun.bean.Photo;
import com.ralnetra.haoyun.util.FileUtils;
import com.ralnetra.haoyun.util.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ImageAdapter extends BaseAdapter
{
	private static final String TAG = ImageAdapter.class.getSimpleName();
	
	private Context _context;
	/**
	 * Written from pool threads and read on the UI thread, hence synchronized; cached entries are
	 * never removed.
	 */
	private Map<Long, Bitmap> _cachedBitmaps = Collections.synchronizedMap(new HashMap<Long, Bitmap>());
	/**
	 * Only used inside getView, unlike the cache.
	 */
	private Map<Long, Future<String>> _tasks = new HashMap<Long, Future<String>>();
	/**
	 * A plain Handler binds to the thread that builds the adapter, so the adapter must be built on
	 * the UI thread for the posted notifications to run there.
	 */
	final Handler _handler = new Handler();

	private ExecutorService _pool = Executors.newFixedThreadPool(4);
	private List<Photo> _photos;
	
	public ImageAdapter(Context context, List<Photo> photos)
	{
		_context = context;
		_photos = photos;
	}

	public void setPhotos(List<Photo> photos)
	{
		this._photos = photos;
	}

	public int getCount()
	{
		return _photos.size();
	}

	public Object getItem(int position)
	{
		return position < _photos.size() ? _photos.get(position) : null;
	}

	public long getItemId(int position)
	{
		return position < _photos.size() ? _photos.get(position).getCreatedAt() : 0;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		long now = System.currentTimeMillis();
		ImageView v = null;
		
		if (position < _photos.size())
		{
		    if (convertView == null)
		    {
		        v = new ImageView(_context);
		        int size = SystemUtils.getPxFromDip(70);
		        v.setLayoutParams(new AbsListView.LayoutParams(size, size));
		        v.setScaleType(ImageView.ScaleType.FIT_XY);
		    }
		    else
		        v = (ImageView) convertView;
			
			Photo pic = _photos.get(position);
			Log.d(TAG, "getView for photo: " + pic);
			long id = pic.getCreatedAt();
			Bitmap bm = _cachedBitmaps.get(id);
			if (bm != null)
			{
				Log.d(TAG, "set bitmap for position=" + position + ", bitmap=" + bm);
				v.setImageBitmap(bm);		
			}
			else
			{
				// Clears any image a recycled view still shows from another photo until this one
				// is loaded.
				v.setImageBitmap(null);
				Future<String> f = _tasks.get(id);
				// A finished task with no cached bitmap means the read failed, so it is tried
				// again on this call.
				if(f == null || f.isDone())
				{
					Log.d(TAG, "submit task to load bitmap");
					_tasks.put(id, _pool.submit(new Task(pic)));
				}
			}
		}

		Log.d(TAG, "ImageAdapter.getView(): position=" + position + " " + (System.currentTimeMillis() - now) + "ms");
		
		return v;
	}

	class Task implements Callable<String>
	{
		Photo _photo;
		
		Task(Photo photo)
		{
			_photo = photo;
		}
		
		public String call() throws Exception
		{
			File file = new File(FileUtils.getPhotoPath(), _photo.getFilename());
			Bitmap bitmap = readAsBitmap(file);
			if (bitmap != null)
			{
				_cachedBitmaps.put(_photo.getCreatedAt(), bitmap);
				_handler.post(new Runnable() 
				{
		            public void run()
		            {
		                notifyDataSetChanged();
		                Log.d(TAG, "notifyDataSetChanged() " + _photo);
		            }
		        });
			}
			
			return null;
		}
		
		private Bitmap readAsBitmap(File file)
		{
			Bitmap bitmap = null;

			try
			{

				BitmapFactory.Options o = new BitmapFactory.Options();

				o.inJustDecodeBounds = true;
				// The first pass reads only the image size.
				FileInputStream in = new FileInputStream(file);
				BitmapFactory.decodeStream(in, null, o);
				in.close();

				final int REQUIRED_SIZE = SystemUtils.getPxFromDip(70);

				int width_tmp = o.outWidth, height_tmp = o.outHeight;
				int scale = 1;
				// Halves the size while both halves stay at least REQUIRED_SIZE. Example: a
				// 1000x800 file with REQUIRED_SIZE 140 goes to 500x400, then 250x200, stops
				// because 125 is under 140, and decodes with inSampleSize 4.
				while (true)
				{
					if (width_tmp / 2 >= REQUIRED_SIZE && height_tmp / 2 >= REQUIRED_SIZE)
					{
						width_tmp /= 2;
						height_tmp /= 2;
						scale *= 2;
					}
					else
					{
						break;
					}
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				in = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(in, null, o2);
				in.close();
				if (bitmap != null)
				{
					// Stretched to an exact square, so the aspect ratio is not kept, matching the
					// FIT_XY views.
					bitmap = Bitmap.createScaledBitmap(bitmap, REQUIRED_SIZE, REQUIRED_SIZE, true);
				}
			} catch (IOException ex)
			{
				// A missing or unreadable file returns null, so nothing is cached and the cell
				// stays blank.
				Log.e(TAG, "Bitmap file not found, reading failed. ", ex);
			}

			return bitmap;
		}
	}
}
