/*
 * Keeps one SQLiteDatabase connection for files in the app's files directory and runs one
 * operation at a time, using a lock flag. Each operation calls open, which waits for the flag,
 * sets it and reuses the connection only when it is on the requested file; a finally block then
 * calls close to clear the flag. Errors are printed, not thrown, so queries return null and
 * inserts return -1. writeDBFile copies a database file into the same directory.
 */
package com.braberio.fdr.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.braberio.fdr.application.FDRApplication;
import com.braberio.fdr.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseManager {
	
	public SQLiteDatabase mSQLiteDatabase;

	/**
	 * open waits while this is true, so only one open-to-close span runs at a time.
	 */
	private boolean isLocked = false;
	
	/**
	 * This is read when the class loads, so FDRApplication's instance must already exist.
	 */
	public static final String DATABASE_PATH = FDRApplication.getInstance().getApplicationContext().getFilesDir().getAbsolutePath();
	
	private String LOGTAG = "sqlite";
	
	public synchronized void open(String dbname){
		// 等待其他操作释放锁
		while(isLocked){
			try {
				// wait releases the monitor so that close can run. After an interrupt, the loop
				// simply waits again.
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Every open must be followed by close(), or the next open waits forever.
		isLocked = true;
		// An open connection is reused only when it is on this dbname's file.
		if(isOpen(dbname) == null){
			String path = DATABASE_PATH + "/" + dbname;
			File file = new File(path);
			if(Utils.createDir(DATABASE_PATH)){
				if(!file.exists())
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
			}
			Log.d(LOGTAG, "dbbase path : "+path);
			mSQLiteDatabase = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
	}

	public void excuteSql(String dbname,String sql){
		try{
			// open is inside the try, so a failed open still reaches close and frees the lock.
			open(dbname);
			Log.d(LOGTAG, "sql :  " + sql);
			mSQLiteDatabase.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			close();
		}
	}
	
	public Cursor rawQuery(String dbname,String sql){
		return rawQuery(dbname, sql, null);
	}
	
	public Cursor rawQuery(String dbname,String sql,String[] selectionArgs){
		Cursor cr = null;
		try{
			open(dbname);
			Log.d(LOGTAG, "sql :  " + sql);
			cr = mSQLiteDatabase.rawQuery(sql, selectionArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
		finally
		{
			close();
		}
		return cr;
	}
	
	public void  deleteTable(String dbName,String table){
		try {
			this.open(dbName);
			mSQLiteDatabase.delete(table, null, null) ;
		} catch (Exception e) {
			e.printStackTrace() ;
		}finally{
			this.close() ;
		}
	}
	
	public long insert(String dbName,String table,ContentValues values) {
		long insert = -1;
		try {
			open(dbName);
			insert = mSQLiteDatabase.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close();
		}
		return insert;
	}
	
	private boolean checkDbExist(String path){
		File file = new File(path);
		return file.exists();
	}
	
	public SQLiteDatabase isOpen(String dbname){
		if(mSQLiteDatabase != null && mSQLiteDatabase.isOpen()){
			// Example: dbname FDR.db matches only a connection on DATABASE_PATH + "/FDR.db".
			if(mSQLiteDatabase.getPath().equals(DATABASE_PATH + "/" + dbname ))
				return mSQLiteDatabase;
		}
		return null;
	}
	
	public synchronized void close(){
		// Only the flag is cleared; the connection stays open for later calls and for returned
		// cursors.
		isLocked = false;
		notifyAll();
	}
	
	
	public void writeDBFile(String db_filename , InputStream db_is){
		File f = new File(DATABASE_PATH);
		if(!f.exists()){
			f.mkdirs();
		}

		final String databaseFilename = DATABASE_PATH + "/"+ db_filename; 

		FileOutputStream os = null;
		File file = new File(databaseFilename);
		if(file.exists())
			file.delete();
		try {
			os = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count = 0;
			// read returns -1 at the end of the stream, which ends the loop; closeStream also
			// closes the caller's stream.
			while ((count = (db_is.read(buffer))) > 0) {
				os.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally{
			closeStream(os, db_is);
		}
		
	}
    
	private void closeStream(FileOutputStream fos, InputStream is) {
		try{
			if (null != fos){
				fos.close();
			}
			if(null != is){
				is.close();
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	


}
