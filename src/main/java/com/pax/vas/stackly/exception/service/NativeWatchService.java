/*
 * Polls a flag file in the app's files directory every five seconds on one background thread and
 * turns a flag value of 1 into a thrown NativeError. onStartCommand creates that thread only when
 * the static field holds no live one. Each round sleeps, reads the first line of nativewatch.txt,
 * and if that line is exactly "1" rewrites the first byte to "0" before throwing. Because the
 * reset comes first, a later watcher does not act on the same flag again. Binding is not
 * supported.
 */
package com.pax.vas.stackly.exception.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pax.vas.garvoro.exception.data.NativeError;

import app.config.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 监测native文件线程类
 */
public class NativeWatchService extends Service {
        private static final String TAG = NativeWatchService.class.getSimpleName();

        // The polling thread of this process, kept so that a repeated start adds no other one
        private static Thread watcher;

        public static String getTag() {
                return TAG;
        }

        public NativeWatchService() {
        }

        @Override
        public IBinder onBind(Intent intent) {
                // Binding always fails, so this service can only be started.
                throw new UnsupportedOperationException("Not yet implemented");
        }

        /**
         * 监测native文件,方法
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                // One endless polling thread runs per process: a start while it is alive adds none.
                if (watcher != null && watcher.isAlive()) {
                        return super.onStartCommand(intent, flags, startId);
                }
                watcher = new Thread(new Runnable() {
                        @Override
                        public void run() {
                                while (true) {
                                        //休眠5秒
                                        try {
                                                // An interrupt is printed and ignored; the loop goes
                                                // straight on to reading the file.
                                                Thread.sleep(5000);
                                        } catch (InterruptedException e) {
                                                e.printStackTrace();
                                        }

                                        //找到监听文件
                                        String packageName = NativeWatchService.this.getPackageName();
                                        // The path is rebuilt each round from the package name,
                                        // and only the first line of the file is looked at.
                                        String path = "data/data/" + packageName + "/files/nativewatch.txt";
                                        //声明变量接收读取的流
                                        BufferedReader reader = null;
                                        // Starting from an empty string means a failed read leaves
                                        // a value that is neither null nor "1", so that round does
                                        // nothing.
                                        String line = "";
                                        try {
                                                reader = new BufferedReader(new FileReader(path));
                                                line = reader.readLine();
                                        } catch (IOException e) {
                                                // unreadable file: checked again on the next round
                                        } finally {
                                                if (reader != null) {
                                                        try {
                                                                reader.close();
                                                        } catch (IOException e) {
                                                                Logger.logger.error(getTag(), e.toString());
                                                        }
                                                }
                                        }

                                        // readLine gives null for an empty file, which is skipped;
                                        // lines such as "1 " or "10" do not match "1" either.
                                        if (line != null) {
                                                if (line.equals("1")) {

                                                        RandomAccessFile raf = null;
                                                        try {
                                                                // Opening in "rw" mode and writing at offset 0
                                                                // overwrites only the first byte, so a file holding
                                                                // "1\n" becomes "0\n" and the rest stays as it was.
                                                                raf = new RandomAccessFile(path, "rw");
                                                                raf.seek(0);
                                                                raf.writeBytes("0");
                                                                raf.close();
                                                        } catch (IOException e) {
                                                                // reset failed: the error is raised anyway
                                                        } finally {
                                                                if (raf != null) {
                                                                        try {
                                                                                raf.close();
                                                                        } catch (IOException e) {
                                                                                Logger.logger.error(getTag(), e.toString());
                                                                        }
                                                                }
                                                        }

                                                        //java代码触发native crash
                                                        throw new NativeError();
                                                }
                                        }

                                }


                        }
                });
                // Once a NativeError is thrown the thread ends, isAlive turns false, and the next
                // start of the service creates a new watcher.
                watcher.start();
                return super.onStartCommand(intent, flags, startId);
        }
}
