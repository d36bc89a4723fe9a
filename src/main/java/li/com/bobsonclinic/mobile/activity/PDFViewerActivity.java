/*
 * Displays a PDF whose Uri is passed as a Parcelable extra, using the barteksc PDFView. As a
 * BaseFragmentActivity it supplies the two hooks the base needs: getActivity returns this screen,
 * and addFragment does nothing.
 */
package li.com.bobsonclinic.mobile.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import li.com.bobsonclinic.mobile.R;

public class PDFViewerActivity extends BaseFragmentActivity {

    public static final String TAG_PDF_FILE_PATH = "TAG_PDF_FILE_PATH";
    private PDFView pdfView;
    private Uri fileUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        fileUrl = getIntent().getParcelableExtra(TAG_PDF_FILE_PATH);
        setupUI();
    }

    private void setupUI() {

        pdfView = (PDFView) findViewById(R.id.pdfView);
        // A NullPointerException while loading, such as one caused by a missing Uri extra, is only
        // printed. The screen stays open with an empty view.
        try {
            pdfView.fromUri(fileUrl).load();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Intentionally empty here, so isLogin(true) and showWebView called on this screen push no
     * fragment.
     */
    @Override
    public void addFragment(final Fragment fragment, final int... anim) {

    }
}
