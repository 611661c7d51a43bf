/*
 * Starts NativeWatchService from a short foreground run of this service. On Android O and later,
 * onStartCommand first posts a notification on a channel of no importance and calls
 * startForeground, then starts the watch service, then calls stopSelf in the same call, so this
 * service does not stay running after each start. A client that binds gets a LocalBinder that
 * hands back this instance.
 */
package com.pax.vas.stackly.exception.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.pax.vas.garvoro.R;

public class NativeHideNotificationService extends Service {
        private static final String TAG = NativeHideNotificationService.class.getSimpleName();

        /**
         *start NativeWatchService
         */
        private void startWatchService() {
                Intent watchServiceIntent = new Intent(NativeHideNotificationService.this, NativeWatchService.class);
                startService(watchServiceIntent);
        }

        @Override
        public IBinder onBind(Intent intent) {
                return new LocalBinder();
        }

        @Override
        public void onDestroy() {
                super.onDestroy();

        }

        /**
         * 开启服务，获取前台服务权限
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
                // Below O there are no notification channels, so the foreground step is skipped
                // and the watch service is started directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createForegroundNotification();
                }
                startWatchService();
                // Stopping right after the hand-off ends this service and removes its foreground
                // notification; the watch service keeps running by itself.
                NativeHideNotificationService.this.stopSelf();
                return super.onStartCommand(intent, flags, startId);
        }

        /**
         * 创建隐藏通知栏
         */
        @RequiresApi(api = Build.VERSION_CODES.O)
        public void createForegroundNotification() {

                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // The channel id is the class's simple name, the same id given to the builder;
                // IMPORTANCE_NONE keeps the notification out of sight.
                NotificationChannel channel = new NotificationChannel(TAG,"Native", NotificationManager.IMPORTANCE_NONE);
                Notification notification = new NotificationCompat.Builder(this, TAG).
                        setSmallIcon(R.mipmap.logo_garvoro_white)
                        .build();
                // The channel has to exist before startForeground posts the notification on it;
                // the fixed id 1 means repeated starts replace the same notification.
                manager.createNotificationChannel(channel);
                startForeground(1,notification);
        }

        /**
         * Binder through which a caller in the same process reaches this instance; getService
         * returns the field set at construction.
         */
        public class LocalBinder extends Binder {
                public final NativeHideNotificationService service;

                public LocalBinder() {
                        this.service = NativeHideNotificationService.this;
                }

                public NativeHideNotificationService getService() {
                        return this.service;
                }
        }
}
