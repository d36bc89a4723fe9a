/*
 * onCreateView calls BOBMainActivity.getPushRemainList and then builds the list view and its
 * adapter. Between onResume and onPause, a ContentObserver on BOBProvider.URI_Alarm calls setData
 * on the main thread, and onResume also calls setData once. setData hands DataKit's current remind
 * list to the adapter.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBAlarmListAdapter;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;

/**
 * The user's reminders from DataKit's remind list, reloaded when URI_Alarm changes.
 */
public class BOBAlarmFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private RecyclerView mRecyclerView;
    private BOBAlarmListAdapter mAdapter;

    /**
     * Created in onCreateView, so it exists before onResume registers it.
     */
    protected ContentObserver infoObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((BOBMainActivity) getActivity()).getPushRemainList();
        // Inflated without a parent, so layout params on the root element of fragment_alarm are
        // not applied.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_alarm, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        // Consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);
        mAdapter = new BOBAlarmListAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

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
        // Reads DataKit's list at call time, so each notification shows the latest stored list.
        mAdapter.setList(DataKit.shared().getRemindList());
    }

    @Override
    public void onResume() {
        super.onResume();
        // With notifyForDescendants set to true, changes to URIs under URI_Alarm also trigger a
        // refresh.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_Alarm, true, infoObserver);
        // Also shows a reply that came before the observer was registered.
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered on pause, so changes made while the screen is paused are missed until
        // setData in onResume catches up.
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                // Pops the top back-stack entry, which closes this screen when it was the last one
                // added.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
