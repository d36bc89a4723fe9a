/*
 * Shows the traffic introduction page in a WebView. onCreateView asks the host activity for the
 * "Traffic" intro list, then builds the view. setData loads the page for the first entry of that
 * list in DataKit, but only if such an entry exists and the network check passes. setData can be
 * called again later and loads nothing while the list is missing or empty.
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

public class BOBTrafficWebFragment extends Fragment implements View.OnClickListener {
    private ViewGroup rootView;
    private WebView mWebView;
    private ProgressBar progressbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BOBMainActivity)getActivity()).postIntroList("Traffic");

        // The cast above requires a BOBMainActivity host, and setData below reads whatever DataKit
        // holds for Traffic at this moment.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        mWebView = (WebView) rootView.findViewById(R.id.content);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Hides the progress bar once a page finishes; nothing in this fragment shows it again.
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }
        });

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        // Consumes every touch that reaches the root so it is not passed on to the parent.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        setData();

        TextView headerTitle = (TextView) rootView.findViewById(R.id.header_title);
        headerTitle.setText(DataKit.shared().getHospitalName());
        return rootView;
    }

    public void setData(){
        // Returns early when the fragment is not attached, since getActivity would then be null.
        if(!isAdded()) return;
        List<BOBIntroList> lists= DataKit.shared().getIntroListMap().get("Traffic");
        // Only the first entry is used; an id of 3 loads getIntroURL() followed by "/3". With no
        // list, an empty list or no network, the WebView is left unchanged.
        if(lists != null && lists.size() > 0){
            if(SystemKit.shared().checkNetWorkState(getActivity()))
                mWebView.loadUrl(BOBAPI.getIntroURL()+"/"+lists.get(0).getId());
        }
    }

    public void onClick(View v) {
        int vId = v.getId();
        switch(vId){
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
