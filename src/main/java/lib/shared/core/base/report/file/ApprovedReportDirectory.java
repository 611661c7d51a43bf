package lib.shared.core.base.report.file;

import android.content.Context;

import java.io.File;

/**
 * The folder where stored (approved) report files live while they wait for an upload.
 */
public class ApprovedReportDirectory {

    private final Context context;

    public ApprovedReportDirectory(Context context) {
        this.context = context;
    }

    public File getDirectory() {
        // getDir creates the folder when it is missing, in the app's private data as
        // app_garvoro-approved.
        return context.getDir("garvoro-approved", Context.MODE_PRIVATE);
    }
}
