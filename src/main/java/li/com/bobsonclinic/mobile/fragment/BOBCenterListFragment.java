/*
 * Draws one row per centre (name, address, phone) into a vertical container and keeps it in step
 * with DataKit while the screen is resumed. onCreateView builds the layout and a content observer
 * bound to the main looper. onResume registers that observer and draws once, onPause removes it,
 * and every notification calls setData again. Because setData empties the container before reading
 * the list, each redraw replaces the rows rather than appending to them.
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
import li.com.bobsonclinic.mobile.data.BOBCenter;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;

/**
 * Postpartum care centres from DataKit's centre list, reloaded when URI_Center changes.
 * BOBMainActivity requests the list before it adds this screen.
 */
public class BOBCenterListFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private LinearLayout mListLayout;
    /**
     * Kept from onCreateView so setData can inflate rows on later redraws.
     */
    private LayoutInflater mInflater;

    /**
     * Created in onCreateView, which the fragment lifecycle runs before onResume registers it.
     */
    protected ContentObserver infoObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_center_list, null);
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
        // Cleared before the null check, so a null list leaves an empty container instead of old
        // rows.
        mListLayout.removeAllViews();
        List<BOBCenter> list = DataKit.shared().getCenterList();
        if (list == null) return;
        for (BOBCenter center : list) {
            // Passing false returns the row itself. With true the call would return mListLayout,
            // and the lookups below would find views in the first row.
            View row = mInflater.inflate(R.layout.center_list_detail_layout, mListLayout, false);
            ((TextView) row.findViewById(R.id.name)).setText(center.getName());
            ((TextView) row.findViewById(R.id.address)).setText(center.getAddress());
            ((TextView) row.findViewById(R.id.phone)).setText(center.getPhone());
            mListLayout.addView(row);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true also reports changes to URIs below URI_Center.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_Center, true, infoObserver);
        // Also shows a reply that came before the observer was registered.
        setData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume so no redraw reaches a paused screen.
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
