/*
 * Lists the "News" entries of DataKit's sub-intro map and opens BOBNewsDetailFragment for an entry
 * that is tapped. On resume it registers a content observer on BOBProvider.URI_News and then asks
 * the host to post the News intro list. A change to that URI schedules setData 500 ms later
 * through mHandler. setData hides the progress bar, shows the no-data view when the list is empty,
 * and passes the list to the adapter. Until setData first runs, the progress bar stays visible.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBNewsAdapter;
import li.com.bobsonclinic.mobile.data.BOBSubIntroList;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;

public class BOBNewsFragment extends Fragment implements View.OnClickListener{
    private ViewGroup rootView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private BOBNewsAdapter mAdapter;
    private ProgressBar progressbar;

    protected Handler mHandler;
    protected ContentObserver infoObserver;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_news, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        progressbar = rootView.findViewById(R.id.progress_bar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycleview);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new BOBNewsAdapter(getActivity());
        mAdapter.setNewListener(new BOBNewsAdapter.NewListener() {
            @Override
            public void onClick(String id) {
                ((BOBMainActivity)getActivity()).addFragment(BOBNewsDetailFragment.createFragment(id), R.anim.right_in, R.anim.fragment_out, R.anim.right_in, R.anim.right_out);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        infoObserver = new ContentObserver(mHandler) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                // Deferred through mHandler. initHandler runs later in onCreateView but before
                // onResume registers the observer, so mHandler is set when a change arrives.
                loadInfo();
            }

        };


        initHandler();

        // setData runs here only when a non-empty News list is already cached. Otherwise the
        // progress bar stays up until an observed change calls setData.
        if(DataKit.shared().getSubIntroListMap().get("News")!=null && DataKit.shared().getSubIntroListMap().get("News").size()>0){
            setData();
        }



        ((TextView) rootView.findViewById(R.id.header_title)).setText(DataKit.shared().getHospitalName());

        return rootView;
    }



    private void initHandler() {
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Only what 0 refreshes the list; every message is reported as handled.
                if (message.what == 0) {
                    setData();
                }
                return true;
            }
        });
    }


    private void loadInfo() {
        Message msg = mHandler.obtainMessage();
        msg.what = 0;
        msg.obj = null;
        // Each change posts a separate delayed message, so a burst of changes leads to one setData
        // call per change.
        mHandler.sendMessageDelayed(msg, 500);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_News, true, infoObserver);
        // Requested once the observer is registered, so a fast reply is not missed.
        ((BOBMainActivity) getActivity()).postIntroList("News");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so at most one registration
        // is active at a time.
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
    }

    public void setData() {
        // A delayed message can outlive the fragment's attachment; a detached fragment skips the
        // update.
        if (!isAdded()) return;
        // Hidden on every call, even when the list turns out to be empty.
        progressbar.setVisibility(View.GONE);
        Log.d("DevTag","BOBNewsFragment setData");
        List<BOBSubIntroList> list = DataKit.shared().getSubIntroListMap().get("News");
        // A missing key and an empty list both show the no-data view, and the list is still passed
        // to the adapter.
        if(list==null || list.size()==0){
            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
        }else {
            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
        }
        mAdapter.setList(list);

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
