/*
 * Shows the captures held by DataKit as a full-screen, zoomable, swipeable gallery, with a close
 * button that behaves like the back key. The capture list is read once in onCreate and turned into
 * gallery media at that point. Captures added to DataKit later do not appear until the screen is
 * recreated.
 */
package li.com.bobsonclinic.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.veinhorn.scrollgalleryview.MediaInfo;
import com.veinhorn.scrollgalleryview.ScrollGalleryView;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.server.Capture;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.util.PicassoImageLoader;

public class PhotoViewerActivity extends AppCompatActivity {

    private ScrollGalleryView scrollGalleryView;
    private ImageButton closeButton;
    private List<Capture> captures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // The list must be non-null because its size is read in initializeUI. An empty list gives
        // a gallery with no pages.
        captures = DataKit.shared().getCaptures();
        initializeUI();
    }

    private void initializeUI(){
        // Creates one MediaInfo per capture, in list order. Each image is loaded from its file URL
        // through the Picasso-based loader when the gallery needs it.
        List<MediaInfo> infos = new ArrayList<>(captures.size());
        for (Capture capture : captures) {
            MediaInfo info = MediaInfo.mediaLoader(new PicassoImageLoader(capture.getFileUrl()));
            infos.add(info);
        }
        scrollGalleryView = (ScrollGalleryView) findViewById(R.id.scroll_gallery_view);
        // Thumbnails are configured at size 100 but hidden, so only the swipeable pages show. The
        // support fragment manager is passed to the gallery for hosting its pages.
        scrollGalleryView
                .setThumbnailSize(100)
                .withHiddenThumbnails(true)
                .setZoom(true)
                .setFragmentManager(getSupportFragmentManager())
                .addMedia(infos);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the normal back handling, so closing finishes this screen the same way the
                // system back key does.
                onBackPressed();
            }
        });
    }
}
