/*
 * Installs a single shared instance as the process-wide default handler for uncaught exceptions.
 * Each crash is written to a file under the app's files/log directory, holding the thread name and
 * stack trace, and is then passed to whichever handler was the default before init. init must run
 * with a Context before any crash, because saveCrashInfo reads mContext.
 */
package com.braberio.fdr.handler;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 程序错误捕捉：未捕获的异常写入 files/log 目录下的文件，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	/** 系统默认的处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// 再次调用时已经是本处理器，不能把自己当作原来的处理器
		if (current != this) {
			// current can be null when no default was installed; uncaughtException then only
			// writes the log.
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 保存错误信息到文件
	 */
	@SuppressLint("SimpleDateFormat")
	private void saveCrashInfo(Thread thread, Throwable ex) {
		File dir = new File(mContext.getFilesDir(), "log");
		dir.mkdirs();
		// The name has one-second resolution, and FileWriter without append truncates, so two
		// crashes in the same second leave only the later file.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			writer.println("thread: " + thread.getName());
			ex.printStackTrace(writer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing flushes the PrintWriter; without it the buffered stack trace could be lost.
			if (writer != null)
				writer.close();
		}
	}
}
