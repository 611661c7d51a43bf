/*
 * Wraps the package manager for this package: reads its PackageInfo and checks whether a
 * permission is granted to it.
 */
package app.net.multipart;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads this package's info and permissions.
 */
public class PackageInfoReader {

    private final Context context;

    public PackageInfoReader(Context context) {
        this.context = context;
    }

    /**
     * Null when the package info can't be read.
     */
    public PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return null;
        }
    }

    public boolean hasPermission(String permission) {
        // True only when the package manager reports PERMISSION_GRANTED for this package.
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
