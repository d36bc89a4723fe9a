/*
 * Shows the clinic's progress message and one row per room with its doctor and current number,
 * refreshed from DataKit while the screen is resumed. onCreateView asks the activity for clinic
 * data and creates a content observer on the main looper. onResume registers that observer and
 * draws once, and onPause removes it. setData sets the message, then empties and refills the row
 * container, so each redraw replaces the previous rows.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.data.server.BOBClinicData;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;

/**
 * Consultation progress: one row per room (room, doctor, number being seen) and the progress
 * message, reloaded when URI_ClinicData changes.
 */
public class BOBProgressFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private LinearLayout mListLayout;
    private LayoutInflater mInflater;

    /**
     * Created in onCreateView and registered only between onResume and onPause.
     */
    protected ContentObserver infoObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        ((BOBMainActivity) getActivity()).getClinicData();
        // The request above goes out on every view creation. Its reply is drawn by the observer or
        // by the draw in onResume.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_progress, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());
        mListLayout = (LinearLayout) rootView.findViewById(R.id.list_layout);

        // Refreshes on the main thread when the request notifies.
        infoObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                setData();
            }
        };
        return rootView;
    }

    public void setData() {
        // Skips refreshes that arrive after the fragment is detached.
        if (!isAdded()) return;
        ((TextView) rootView.findViewById(R.id.message)).setText(DataKit.shared().getProgressMessage());
        // The message above is already set at this point, so it updates even when the list turns
        // out null.
        mListLayout.removeAllViews();
        List<BOBClinicData> list = DataKit.shared().getClinicDataList();
        // A null list leaves no rows, since the container was already cleared.
        if (list == null) return;
        for (BOBClinicData data : list) {
            // Passing false returns the row itself rather than mListLayout, so the lookups below
            // target this row.
            View row = mInflater.inflate(R.layout.progress_list_detail_layout, mListLayout, false);
            ((TextView) row.findViewById(R.id.room)).setText(data.getRoom());
            ((TextView) row.findViewById(R.id.doctor)).setText(data.getDoctor());
            ((TextView) row.findViewById(R.id.number)).setText(data.getNumber());
            mListLayout.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true also reports changes to URIs below URI_ClinicData.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_ClinicData, true, infoObserver);
        // Also shows a reply that came before the observer was registered.
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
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
