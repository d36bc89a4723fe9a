/*
 * Base class for these screens. It provides a shared non-cancelable progress dialog, a popup for
 * choosing the mother or one of the stored babies, and helpers that hand a downloaded file to
 * another app. The dialog is created in onViewCreated, so showLoadingDialog works only after that
 * point, and subclasses that override onViewCreated must call super first.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import li.com.bobsonclinic.mobile.callbacks.OnRegistrationPersonCallback;
import li.com.bobsonclinic.mobile.data.Baby;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;

public class BaseFragment extends Fragment {
    /**
     * Created once per fragment instance and kept when the view is rebuilt.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getContext());
            loadingDialog.setMessage("");
            loadingDialog.setTitle("");
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
        }
    }

    protected void showLoadingDialog() {
        showLoadingDialog("載入中...");
    }

    protected void showLoadingDialog(String message) {
        // Returns early while the dialog is showing, so a second call keeps the first message.
        if (loadingDialog.isShowing()) {
            return;
        }
        try {
            loadingDialog.dismiss();
            loadingDialog.setMessage(message);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the dialog exists or once it is hidden, so both callbacks of a request
     * may call it.
     */
    protected void dismissdLoadingDialog() {
        if (loadingDialog == null)
            return;
        if (!loadingDialog.isShowing())
            return;
        loadingDialog.dismiss();
    }

    /**
     * The mother item uses id 999 with no group. Each baby gets its list index as both its id and
     * its order within group 999; for example, the third baby has id 2. The click handler reads
     * the babies list again and indexes it by that id, so the list must not change between showing
     * the menu and the click.
     */
    protected void askBabyMommyMenu(View view, final OnRegistrationPersonCallback cb) {
        PopupMenu popup = new PopupMenu(getActivity(), view);
        final List<Baby> data = DataKit.shared().getBabies();
        int index = 0;
        popup.getMenu().add(Menu.NONE, 999, Menu.NONE, "媽媽");

        for (Baby baby : data) {
            popup.getMenu().add(999, index, index, baby.getBaby_name());
            index++;
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    if (item.getItemId() == 999) {
                        cb.onConfirm(SystemKit.shared().getCurrentUserId(), null, null, null);
                    } else {
                        Baby baby = DataKit.shared().getBabies().get(item.getItemId());
                        cb.onConfirm(baby.getBaby_sid(), baby.getBaby_name(), baby.getBaby_phone(), baby.getBaby_birthday());
                    }
                } catch (NullPointerException npe) {
                    // A null anywhere in the lookup or the confirm call turns the choice into a
                    // cancel.
                    cb.onCancel();
                }

                return true;
            }
        });
        popup.show();
    }

    /**
     * Shares the file under the FileProvider authority with a read grant and lets the user choose
     * a player; request code 10 tells this result apart from openFolder's.
     */
    protected void playVideo(File destinationFile) {
        Uri uriPath = FileProvider.getUriForFile(getContext(),
                "li.com.bobsonclinic.mobile.provider", destinationFile);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uriPath);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "播放影片"), 10);
    }

    /**
     * Opens the parent folder as a plain path URI typed as a directory, under request code 11.
     */
    protected void openFolder(File destinationFile) {
        Uri uriPath = FileProvider.getUriForFile(getContext(),
                "li.com.bobsonclinic.mobile.provider", destinationFile);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(destinationFile.getParentFile().getPath());
        intent.setDataAndType(uri, DocumentsContract.Document.MIME_TYPE_DIR);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(Intent.createChooser(intent, "開啟"), 11);
    }
}
