/*
 * Shared base for the app's fragment-hosting screens. It provides login gating, a single message
 * dialog, report downloads, the forgot-password prompt, and handing URLs or package names to other
 * apps. Both report download paths end in handleReportFile, which opens PDFs through PDFTools and
 * any other file type in an external viewer. Network callbacks are posted back with runOnUiThread
 * before they show dialogs or start activities. The class calls addFragment and getActivity from
 * OnFragmentAction without defining them, so each concrete subclass decides how fragments are
 * shown and which activity is used for permission checks.
 */
package li.com.bobsonclinic.mobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;

import li.com.bobsonclinic.mobile.BuildConfig;
import li.com.bobsonclinic.mobile.OnFragmentAction;
import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnForgotPasswordDialogCallback;
import li.com.bobsonclinic.mobile.data.Report;
import li.com.bobsonclinic.mobile.fragment.BOBLoginFragment;
import li.com.bobsonclinic.mobile.fragment.BOBNewsDetailFragment;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.SystemKit;
import li.com.bobsonclinic.mobile.viewer.CustomAlertDialogBuilder;
import li.com.bobsonclinic.mobile.viewer.PDFTools;

public abstract class BaseFragmentActivity extends FragmentActivity implements OnFragmentAction {

    public static final String ADD_CONTENT_TAG = "add_content_frame";
    /**
     * The single message dialog currently on screen, or null. showDialog sets it and its dismiss
     * listener clears it, so at most one message dialog exists at a time.
     */
    private Dialog mShowDialog;

    /**
     * Returns the login state kept by SystemKit. When logged out and showLogin is true, it also
     * pushes a login page through the subclass's addFragment. The return value is false whenever
     * the user is logged out, whether or not a page was pushed.
     */
    public boolean isLogin(boolean showLogin){
        if(!SystemKit.shared().isLogin()){
            if(showLogin){
                // A login fragment already in the ADD_CONTENT_TAG slot is not pushed again, so
                // repeated calls never stack login pages.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(ADD_CONTENT_TAG);
                if(currentFragment instanceof BOBLoginFragment){
                    //內容為登入頁面：直接放棄不進行任何操作。
                }else{
                    addFragment(new BOBLoginFragment());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Any NameNotFoundException counts as not installed.
     */
    public boolean appInstalledOrNot(String packageName)
    {
        // GET_ACTIVITIES is only the flag for this lookup. The method tests only whether
        // getPackageInfo finds the package.
        PackageManager pm = getPackageManager();
        boolean app_installed;
        try
        {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, the
     * ActivityNotFoundException falls back to the Play Store web page for the same package id.
     */
    public void launchGooglePlay(String packageName){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * If a message dialog is already showing, the new message is dropped, not queued. For example,
     * two quick failures display only the first text. isCancelable controls whether back or an
     * outside touch can close the dialog.
     */
    public void showDialog(String msg, boolean isCancelable) {
        if (mShowDialog != null && mShowDialog.isShowing())
            return;
        mShowDialog = new CustomAlertDialogBuilder(this, R.style.customAlertDialog, msg, null);
        mShowDialog.setCancelable(isCancelable);
        // Clearing the field on dismiss is what allows the next showDialog call to build a new
        // dialog. Otherwise the isShowing guard would see a stale instance.
        mShowDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowDialog = null;
            }
        });
        mShowDialog.show();
    }

    /**
     * Returns true only if both storage permissions are already granted. If either one is missing,
     * the method shows a toast, requests both under request code 9001, and returns false. The
     * outcome arrives asynchronously in the activity's permission result callback, so the caller
     * has to try again after the user grants them.
     */
    public boolean checkReqiuredDownloadPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "缺少必須的權限，請重新授權", Toast.LENGTH_LONG).show();
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 9001);
            return false;
        }
        return true;
    }

    @Deprecated
    public void downloadReportWithReport(Report report, String id, String birth) {
        Log.i("DownloadReport", report.getFilePath());
        SystemKit.shared().getUserToken();
        report.downloadReport(id, birth,new OnCallback<File>() {
            @Override
            public void onSuccess(final File item) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleReportFile(item);
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog("下載報告失敗，請重試", false);
                    }
                });
            }
        });
    }

    /**
     * Two-step download. First a signed URL is fetched for the report using id and birth, then the
     * static Report.downloadReport pulls the file from that URL. A failure at either step shows
     * the same non-cancelable retry message. The toast appears immediately, before any network
     * work.
     */
    public void fetchReportUrlAndDownload(Report report, String id, String birth) {
        Toast.makeText(this, "報告下載中...", Toast.LENGTH_LONG).show();
        report.fetchSignedUrl(id, birth, new OnCallback<String>() {
            @Override
            public void onSuccess(String signedUrl) {

                Report.downloadReport(signedUrl, new OnCallback<File>() {
                    @Override
                    public void onSuccess(final File file) {
                        // Opening the file starts an activity or a viewer, so this hop onto the UI
                        // thread comes before it.
                        BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                handleReportFile(file);

                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog("下載報告失敗，請重試", false);
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Exception exception) {
                BaseFragmentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDialog("下載報告失敗，請重試", false);
                    }
                });
            }
        });
    }


    /**
     * Builds a custom forgot-password dialog. Submit dismisses the dialog first, then passes the
     * id text exactly as typed, which may be empty, to onConfirm. Only the cancel button reports
     * onCancel; closing the dialog by back or an outside touch reports nothing.
     */
    public void askForgotPasswordDialog(final OnForgotPasswordDialogCallback callback) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_forgot_password, null);

        final EditText editId = (EditText) dialogView.findViewById(R.id.edit_id);
        // Prefills the id field only when the build's quick_debug flag is set.
        if(BuildConfig.quick_debug) {
            editId.setText("Z999999999");
        }

        Button buttonSubmit = (Button) dialogView.findViewById(R.id.buttonSubmit);
        Button buttonCancel = (Button) dialogView.findViewById(R.id.buttonCancel);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                final String id = editId.getText().toString();
                callback.onConfirm(id);
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        dialog.setView(dialogView);
        dialog.show();
    }

    /**
     * The login screen's forgot-password button, in either host: asks for the account and shows
     * the server's reply (or its refusal) in a dialog.
     */
    public void handleForgetPassword() {
        askForgotPasswordDialog(new OnForgotPasswordDialogCallback() {
            @Override
            public void onConfirm(String account) {
                // The server's success message and the exception's message both go to the same
                // cancelable dialog, so the user sees whatever text either side provides.
                API.shared().forgotPassword(account, new OnCallback<String>() {
                    @Override
                    public void onSuccess(final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(message, true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final Exception e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDialog(e.getMessage(), true);
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Opens the URL in an in-app news detail fragment rather than an external browser. The four
     * animation resources are passed on to the subclass's addFragment.
     */
    public void showWebView(String url) {
        Fragment nextFragment = BOBNewsDetailFragment.newsFragmentDirectly(url);
        addFragment(nextFragment, R.anim.right_in, R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
    }


    /**
     * The URL must be non-null because isEmpty is called on it. An empty string shows a "not
     * available yet" toast instead of launching anything.
     */
    public void openBrowser(String url) {
        Log.i("bobson", url);
        if (url.isEmpty()) {
            Toast.makeText(this, "目前暫不提供喔", Toast.LENGTH_LONG).show();
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            this.startActivity(browserIntent);
        }
    }

    private void handleReportFile(File file) {
        // The extension is taken from the file's absolute path. For example, ".../report.pdf"
        // gives "pdf" and opens in-app, while ".../scan.jpg" or a path with no extension goes to
        // the external viewer.
        String extensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());

        if (extensionFromUrl.equals("pdf")) {
            PDFTools.openPDF(this, file);
        } else {
            // The file is exposed through this app's FileProvider authority. The read-grant flag
            // below lets the receiving app open the content URI without storage permissions of its
            // own.
            Uri contentUri = FileProvider.getUriForFile(this, "li.com.bobsonclinic.mobile.provider", file);
            //調用系統程式打開檔案
            Intent viewFileIntent = new Intent();
            viewFileIntent.setAction(Intent.ACTION_VIEW);
            viewFileIntent.setData(contentUri);
            viewFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Started with request code 10, though this class does not handle a result for it.
            startActivityForResult(viewFileIntent, 10);
        }
    }
}
