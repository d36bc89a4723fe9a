/*
 * Shows mom-room activities as swipeable pages with a matching tab strip above them. Both adapters
 * are filled by setData from DataKit's mom activity list, once when the view is created and again
 * whenever BOBProvider.URI_MomActivities changes. The content observer is registered only between
 * onResume and onPause, and it posts a what-0 message that reaches setData 500 ms later.
 * initHandler has to run before onResume so that mHandler exists when a change arrives. The prev
 * and next buttons scroll the tab strip to its start or end.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBMomRoomHeaderAdapter;
import li.com.bobsonclinic.mobile.adapter.BOBMomRoomPagerAdapter;
import li.com.bobsonclinic.mobile.data.BOBActivities;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;
import li.com.bobsonclinic.mobile.viewer.BOBRecyclerTabLayout;

public class BOBMomRoomFragment extends Fragment implements View.OnClickListener {
    private ViewGroup rootView;
    private ViewPager tabViewPager;
    /**
     * The pager and header adapters are given the same list in setData, so tab positions line up
     * with page positions.
     */
    BOBMomRoomPagerAdapter mPagerAdapter;
    private BOBRecyclerTabLayout  recycleTabView;
    private BOBMomRoomHeaderAdapter mHeaderAdapter;

    protected Handler mHandler;
    protected ContentObserver infoObserver;
    InputMethodManager imm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mom_room, null);


        ((BOBMainActivity) getActivity()).getMomActivities();

        rootView.findViewById(R.id.goback).setOnClickListener(this);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        rootView.findViewById(R.id.prev).setOnClickListener(this);
        rootView.findViewById(R.id.next).setOnClickListener(this);

        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        mPagerAdapter = new BOBMomRoomPagerAdapter();
        tabViewPager = (ViewPager) rootView.findViewById(R.id.recycler_tab_view_pager);
        recycleTabView = (BOBRecyclerTabLayout) rootView.findViewById(R.id.recycler_tab_layout);
        recycleTabView.setIndicatorColor(Color.parseColor("#ffffff"));

        tabViewPager.setAdapter(mPagerAdapter);
        // The header adapter gets the pager, which links tab selection to page changes.
        mHeaderAdapter = new BOBMomRoomHeaderAdapter(tabViewPager, getActivity());
        recycleTabView.setUpWithAdapter(mHeaderAdapter);
        mHeaderAdapter.getCurrentIndicatorPosition();


        infoObserver = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Work is posted through mHandler rather than done here, so setData runs on the
                // handler's thread after a delay.
                loadInfo();
            }

        };

        initHandler();
        setData();
        return rootView;
    }


    /**
     * The handler is created on the thread that calls onCreateView, so setData runs there rather
     * than on the thread that delivered the notification.
     */
    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Only what 0 leads to setData; returning true marks every other message as
                // handled with no effect.
                if (message.what == 0) {
                    setData();
                }
                return true;
            }
        });
    }

    /**
     * Unlike loadInfo this sends at once; with a what other than 0 the message is consumed without
     * effect.
     */
    private void sendActivityMessage(int what, int arg1, int arg2, Object obj) {
        Message msg = mHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }


    private void loadInfo() {
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = null;
        // Each change posts its own message and none are removed, so three changes 100 ms apart
        // lead to three setData calls, each 500 ms after its change.
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Changes made while the fragment is paused are not observed, and resuming does not call
        // setData by itself.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_MomActivities, true, infoObserver);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
    }

    public void setData() {
        // A delayed message can arrive after the fragment is detached; in that case nothing is
        // touched.
        if (!isAdded()) return;

        List<BOBActivities> list = DataKit.shared().getMomActList();
        mPagerAdapter.setList(list);
        mHeaderAdapter.setList(list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goback:
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.prev:
                recycleTabView.smoothScrollToPosition(0);
                break;
            case R.id.next:
                // Uses the tab adapter's item count as the target, so the strip scrolls to its far
                // end.
                recycleTabView.smoothScrollToPosition(recycleTabView.getAdapter().getItemCount());
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
