/*
 * Runs one background loop that sleeps five seconds, then reads the first line of a flag file in
 * the app's files directory; when that line is exactly "1", it resets the flag to "0" and throws
 * NativeError on the loop thread. The static watcher field is shared by every start command, so a
 * live loop is never started twice.
 */
package com.pax.vas.garvoro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

import app.config.Logger;
import com.pax.vas.garvoro.exception.data.NativeError;

public class NativeWatchService extends Service {
	public static final String TAG = NativeWatchService.class.getSimpleName();

	// The polling thread of this process, kept so that a repeated start adds no other one
	private static Thread watcher;

	public static String getTag() {
		return TAG;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// One endless polling thread runs per process: a start command while it is alive adds none.
		if (watcher != null && watcher.isAlive()) {
			return super.onStartCommand(intent, flags, startId);
		}
		watcher = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Logger.logger.debug(NativeWatchService.getTag(), "native watchdog alive...");
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					String packageName = getPackageName();
					// The path has no leading slash, so FileReader resolves it against the process
					// working directory; for package a.b it is
					// data/data/a.b/files/nativewatch.txt.
					String path = "data/data/" + packageName + "/files/nativewatch.txt";
					// Stays empty if the file cannot be opened, and readLine gives null for an
					// empty file; neither value reaches the reset below.
					String line = "";
					BufferedReader reader = null;
					//check flag
					try{
						reader = new BufferedReader(new FileReader(path));
						line = reader.readLine();
						Logger.logger.debug(NativeWatchService.getTag(), "line:" + line);
					}catch(IOException e){
						Logger.logger.warn(NativeWatchService.getTag(), e.toString());
					}finally{
						if(reader != null){
							try{
								reader.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
					}
					
					if(line != null && line.equals("1")){
						if(line.equals("1")){
							
							//update flag
							RandomAccessFile raf = null;
							try{
								raf = new RandomAccessFile(path, "rw");
								// Writing one byte at offset zero replaces only the first
								// character, so the next poll reads "0" and does not throw again.
								raf.seek(0);
								raf.writeBytes("0");
								raf.close();
							}catch(IOException e){
								Logger.logger.warn(NativeWatchService.getTag(), e.toString());
							}finally{
								if(raf != null){
									try{
										raf.close();
									}catch(IOException e){
										e.printStackTrace();
									}
								}
							}
							
							//report the native crash as a Java error
							Logger.logger.debug(NativeWatchService.getTag(), "throw exception!");
							// Nothing in run catches this Error, so it ends the watcher thread; a
							// later start command then finds the thread dead and starts a new
							// loop.
							throw new NativeError();
						}else{
							Logger.logger.debug(NativeWatchService.getTag(), "no native crash occour");
						}
					}

				}
			}
		});
		watcher.start();
		return super.onStartCommand(intent, flags, startId);
	}
}
