/*
 * Answers whether the active network is Wi-Fi or Ethernet, and whether the calling process is the
 * package's main process, using the system ConnectivityManager and ActivityManager. Each check
 * returns false or null instead of throwing when a service or its data is unavailable.
 */
package app.net.multipart;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import java.util.List;

/**
 * Network state and process name look-ups.
 */
public final class NetUtils {

    private NetUtils() {}

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the connectivity service is missing or there is no active network; callers
        // treat null as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A connecting or disconnected Wi-Fi network gives false, as does a connected mobile or
        // Ethernet network.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiOrEthernetConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /**
     * The main process is the one named after the package.
     */
    public static boolean isMainProcess(Context context) {
        // When getProcessName returns null, equals gives false, so an unlisted process is not
        // treated as the main one.
        return context.getPackageName().equals(getProcessName(context));
    }

    /**
     * The name of the running process with this pid, or null when it is not listed.
     */
    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            // Matching on the pid picks this process out of the listed running processes.
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        // Also reached when the activity service or its process list is unavailable.
        return null;
    }
}
