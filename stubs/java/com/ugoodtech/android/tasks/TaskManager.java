/*
 * Small working replacement of the task library the app calls: addTask runs a task's doLoading
 * on a thread of its own and hands the result to the listener on the main thread.
 * Written from the app's callers only.
 */
package com.ugoodtech.android.tasks;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class TaskManager {

	public void addTask(final int requestCode, final AsyncTask.IAsyncTask task,
			final TaskFinishListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int resultCode = task.doLoading();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onTaskFinish(requestCode, resultCode,
								task.getResultData(), task.getExtraData());
					}
				});
			}
		}).start();
	}

	public interface TaskFinishListener {
		void onTaskFinish(int requestCode, int resultCode, Intent data, Object extra);
	}

	public static class AsyncTask {

		public interface IAsyncTask {
			int doLoading();

			Intent getResultData();

			Object getExtraData();
		}

		public static class ResultCode {
			public static final int OK = 0;
			public static final int FAILED = 1;
		}
	}
}
