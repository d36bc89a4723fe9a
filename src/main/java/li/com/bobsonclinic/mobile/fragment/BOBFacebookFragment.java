/*
 * Shows the clinic's Facebook page in a WebView, set up the same way as the About screen. Creating
 * the view asks the activity to fetch the FacebookPage intro list, and setData loads from whatever
 * list DataKit holds. Here the first entry's title is itself the URL that is loaded, rather than
 * an id appended to a base URL.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.data.BOBIntroList;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.manager.SystemKit;

public class BOBFacebookFragment extends Fragment implements View.OnClickListener {

    private ViewGroup rootView;
    private WebView mWebView;
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //api post
        ((BOBMainActivity) getActivity()).postIntroList("FacebookPage");
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_webview, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);

        mWebView = (WebView) rootView.findViewById(R.id.content);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar); // 執行web載入顯示用

        // Hides the spinner after the first finished page and never shows it again.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        // Lets page scripts open windows through window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setData();

        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());
        return rootView;
    }

    /**
     * 設置資料
     */
    public void setData() {
        // Stops when the fragment is detached, since getActivity would then be null for the
        // network check.
        if(!isAdded())
            return;
        List<BOBIntroList> list = DataKit.shared().getIntroListMap().get("FacebookPage");
        // Nothing loads when the list is absent or empty or there is no connection. The page then
        // stays blank until setData runs again.
        if (list != null && list.size() > 0 && SystemKit.shared().checkNetWorkState(getActivity())) {

            mWebView.loadUrl(list.get(0).getTitle());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                // Back pops this fragment off the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
