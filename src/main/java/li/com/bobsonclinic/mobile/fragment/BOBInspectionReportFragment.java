/*
 * Lists the user's inspection reports, with a progress bar showing until the first refresh.
 * onCreateView asks the activity for the reports, builds the adapter and routes a row's download
 * address to the activity's openBrowser. Later, refresh hides the progress bar, shows or hides the
 * no_data label from DataKit's list and tells the adapter to redraw.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBInsperctionReportAdapter;
import li.com.bobsonclinic.mobile.manager.DataKit;

/**
 * The user's inspection reports. BOBMainActivity stores the reply in DataKit and calls refresh();
 * a row's download opens the report's file address.
 */
public class BOBInspectionReportFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private RecyclerView mRecyclerView;
    private ProgressBar progressbar;
    private BOBInsperctionReportAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BOBMainActivity) getActivity()).getInspectionReport();
        // The request above is sent on every view creation. Its answer reaches this screen only
        // through refresh, not through a content observer.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_inspection_report, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        progressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        mAdapter = new BOBInsperctionReportAdapter(getActivity());
        // A row click hands its address to the activity's openBrowser.
        mAdapter.setListener(new BOBInsperctionReportAdapter.inspercitonReportListener() {
            @Override
            public void onClick(String url) {
                ((BOBMainActivity) getActivity()).openBrowser(url);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return rootView;
    }

    /**
     * Reloads the list from DataKit. A null list (the reply after retries gave up) shows no_data.
     */
    public void refresh() {
        // Skips a refresh that arrives after the fragment is detached.
        if (!isAdded()) return;
        // Hidden on every refresh, including one for a failed or empty reply.
        progressbar.setVisibility(View.GONE);
        List list = DataKit.shared().getInspectionReportList();
        // For example, a null or zero-length list shows no_data, while a list of three reports
        // hides it.
        rootView.findViewById(R.id.no_data).setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
        mAdapter.refresh();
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
