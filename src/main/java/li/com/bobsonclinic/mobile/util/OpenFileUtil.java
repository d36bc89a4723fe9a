/*
 * Opens a file in another app through a chooser, sharing it as a FileProvider content URI with
 * temporary read permission.
 */
package li.com.bobsonclinic.mobile.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class OpenFileUtil {

    public static void openReport(Activity activity, File file) {
        // The authority must match a FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws before the try block.
        Uri fileUri = FileProvider.getUriForFile(
                activity,
                "li.com.bobsonclinic.mobile.provider",
                file);
        Intent intent = new Intent();
        String mime = activity.getContentResolver().getType(fileUri);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, mime);
        intent.setData(fileUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                // Request code 99 marks the result for the activity's onActivityResult; any
                // exception while launching is logged and shown to the user as a toast.
                activity.startActivityForResult(Intent.createChooser(intent, "請選擇要開啟方式"), 99);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, "找不到支援的程式開啟", Toast.LENGTH_LONG).show();
            }
    }
}
