/*
 * Runs one callback on an AsyncTask worker thread and a second on the main thread after the first
 * returns. run stores both in fields and then starts a new task. Calling run again before that
 * task finishes replaces the fields it reads. Either callback may be null and is then skipped.
 */
package com.ralnetra.haoyun;

import android.os.AsyncTask;

public class ThreadDispatcher
{
	private BackgroundWork mBackgroundWork;
	private MainThreadWork mMainThreadWork;

	public void run(BackgroundWork background, MainThreadWork callback)
	{
		mBackgroundWork = background;
		mMainThreadWork = callback;
		doMyTask();
	}

	/**
	 * Protected so subclasses can change how the task is started.
	 */
	protected void doMyTask()
	{
		(new MyTask()).execute();
	}

	protected void doMyTaskInBackground()
	{
		if (mBackgroundWork != null)
		{
			mBackgroundWork.run();
		}
	}

	protected void doMyTaskDone()
	{
		if (mMainThreadWork != null)
		{
			mMainThreadWork.run();
		}
	}

	public static interface BackgroundWork
	{
		public void run();
	}

	public static interface MainThreadWork
	{
		public void run();
	}

	protected class MyTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			doMyTaskInBackground();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			doMyTaskDone();
		}
	}
}
