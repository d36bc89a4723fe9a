/*
 * Loads one web page into a WebView under the hospital-name header, with a progress bar that
 * disappears when a page finishes loading. The two static factories each put a single string into
 * the arguments, and onCreateView reads them back to choose the address. The fragment extends
 * Fragment directly rather than BaseFragment, and the back button pops the back stack.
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

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.request.base.BOBAPI;

/**
 * Web page screen: a news item's page (createFragment) or any given address
 * (newsFragmentDirectly).
 */
public class BOBNewsDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys shared by the factories and onCreateView; changing one breaks the lookup.
     */
    private static final String ARG_ID = "id";
    private static final String ARG_URL = "url";

    private ViewGroup rootView;
    private WebView mWebView;
    private ProgressBar progressbar;

    /**
     * The page of the news item with this id: the sub-intro address plus "/" and the id.
     */
    public static BOBNewsDetailFragment createFragment(String id) {
        BOBNewsDetailFragment fragment = new BOBNewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_ID, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The address is loaded exactly as given, with nothing added.
     */
    public static BOBNewsDetailFragment newsFragmentDirectly(String url) {
        BOBNewsDetailFragment fragment = new BOBNewsDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_webview, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        mWebView = (WebView) rootView.findViewById(R.id.content);
        progressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        // Setting a client keeps link navigation inside this WebView. The bar is never shown
        // again, so later pages load without it.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressbar.setVisibility(View.GONE);
            }
        });
        WebSettings settings = mWebView.getSettings();
        // Used only for pages that do not declare their own encoding.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setJavaScriptEnabled(true);
        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        Bundle args = getArguments();
        // With no arguments nothing is loaded and the progress bar stays visible.
        if (args != null) {
            // The address is checked first, so it wins if both keys were ever set.
            if (args.getString(ARG_URL) != null) {
                mWebView.loadUrl(args.getString(ARG_URL));
            } else if (args.getString(ARG_ID) != null) {
                // For example, id "42" loads the sub-intro address followed by "/42".
                mWebView.loadUrl(BOBAPI.getSubIntroURL() + "/" + args.getString(ARG_ID));
            }
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
