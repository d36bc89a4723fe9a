/*
 * Shows the clinic's About page in a WebView, under a header with the hospital name and a back
 * button. Creating the view asks the activity to fetch the AboutUs intro list. setData then loads
 * a page from whatever list DataKit already holds. If no list is cached yet, the page stays blank
 * until setData is called again.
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
import li.com.bobsonclinic.mobile.request.base.BOBAPI;

public class BOBAboutFragment extends Fragment implements View.OnClickListener{
    private ViewGroup rootView;
    private WebView mWebView;
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //api post
        ((BOBMainActivity) getActivity()).postIntroList("AboutUs");
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_webview, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);

        mWebView = (WebView) rootView.findViewById(R.id.content);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar); // 執行web載入顯示用

        // Hides the spinner when the first page finishes; nothing shows it again on later loads.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);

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
        List<BOBIntroList> list = DataKit.shared().getIntroListMap().get("AboutUs");
        // Loads only when the list is non-empty and a network connection exists. The URL is the
        // intro base URL, a slash and the first entry's id, so id 7 gives <intro URL>/7.
        if (list != null && list.size() > 0 && SystemKit.shared().checkNetWorkState(getActivity())) {
            mWebView.loadUrl(BOBAPI.getIntroURL()
                    + "/"
                    + list.get(0).getId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                // Back returns to the previous fragment on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
