package li.com.bobsonclinic.mobile.viewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import li.com.bobsonclinic.mobile.activity.PDFViewerActivity;

public class PDFTools {

    /**
     * Opens the file in the app's own PDF viewer, which reads it as a Uri extra.
     */
    public static void openPDF(Activity activity, File file) {
        Intent intent = new Intent(activity, PDFViewerActivity.class);
        intent.putExtra(PDFViewerActivity.TAG_PDF_FILE_PATH, Uri.fromFile(file));
        activity.startActivity(intent);
    }
}
