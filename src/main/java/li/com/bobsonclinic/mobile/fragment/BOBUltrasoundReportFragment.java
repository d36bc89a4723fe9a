/*
 * Lists ultrasound video streams fetched from the server and lets the user play or save each one.
 * onCreateView wires the list, the adapter's play and download callbacks, a download-complete
 * receiver and a content observer. onViewCreated registers the observer and makes the first fetch
 * through loadInfo, and onDestroyView unregisters both, so these calls stay paired with the view's
 * lifetime. Each change notified on BOBProvider.URI_StreamList reruns loadInfo, which swaps the
 * adapter's list and the empty-state view on the UI thread. Play and download both go through
 * handleVideoFile, which reuses a file already in the public Downloads folder or downloads it
 * first, then plays it or opens its folder.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.adapter.BOBUltrasoundAdapter;
import li.com.bobsonclinic.mobile.callbacks.OnCallback;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.data.server.BOBStreamList;
import li.com.bobsonclinic.mobile.manager.API;
import li.com.bobsonclinic.mobile.manager.DataKit;
import li.com.bobsonclinic.mobile.provider.BOBProvider;

public class BOBUltrasoundReportFragment extends BaseFragment implements View.OnClickListener {
    private ViewGroup rootView;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar progressbar;
    private BOBUltrasoundAdapter mAdapter;
    /**
     * Created in onCreateView but registered only in onViewCreated; because descendants are
     * included, it reloads the list on a change to the stream-list URI or any URI below it.
     */
    protected ContentObserver infoObserver;
    protected Handler mHandler;
    /**
     * Built fresh for each view, so the instance registered in onCreateView is the same one
     * onDestroyView removes.
     */
    private BroadcastReceiver onComplete;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_ultrasound, null);
        rootView.findViewById(R.id.goback).setOnClickListener(this);
        // Consuming every touch on the root keeps taps from falling through to views stacked
        // beneath this fragment's layout.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressbar = rootView.findViewById(R.id.progress_bar);
        mRecyclerView = rootView.findViewById(R.id.recycleview);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new BOBUltrasoundAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(mLayoutManager);

        handler.sendEmptyMessageDelayed(1, 50);

        // Both callbacks share handleVideoFile, and the flag picks the action once the file is on
        // disk: true opens its folder, false plays it.
        mAdapter.setPlayVideoListener(new BOBUltrasoundAdapter.playVideoListener() {
            @Override
            public void onClick(String videoUrl, int streamId) {
                handleVideoFile(videoUrl, streamId, false);
            }

            @Override
            public void onDownload(String videoUrl, int streamId) {
                handleVideoFile(videoUrl, streamId, true);
            }
        });
        // Shows the toast for any download-complete broadcast it receives. The intent's download
        // id is not inspected. Unregistered with the view.
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Toast.makeText(context, "下載完成",Toast.LENGTH_LONG).show();
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
        };

        // Only DownloadManager's completion action passes this filter.
        getContext().registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Passing handler makes the observer post onChange to that handler's looper instead of
        // running it on the notifying thread.
        infoObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                loadInfo();
            }
        };
        TextView hospital_name = rootView.findViewById(R.id.header_title);
        hospital_name.setText(DataKit.shared().getHospitalName());

        // Runtime permissions exist from Android 6.0 on, so the host activity is asked to request
        // them; the cast requires the fragment to sit in BOBMainActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((BOBMainActivity) getActivity()).requestPermissionForM();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered before the first load, so a change that lands while the fetch is running
        // still triggers a reload. It is unregistered with the view.
        getActivity().getContentResolver().registerContentObserver(BOBProvider.URI_StreamList, true, infoObserver);
        // First load. Since loadInfo is private, every later reload comes from the observer's
        // onChange.
        loadInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    Handler handler = new Handler() {

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }
    };


    /**
     * Shows the progress bar and fetches the stream list. On success it hides the bar, toggles the
     * no_data view and gives the list to the adapter; on failure it hides the bar and shows the
     * exception's message in a dialog.
     */
    private void loadInfo() {
        progressbar.setVisibility(View.VISIBLE);
        BOBStreamList.fetchStreamList(new OnListCallback<BOBStreamList>() {
            @Override
            public void onSuccess(final List<BOBStreamList> items) {
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) return;
                // Views are touched only inside runOnUiThread, which runs at once when already on
                // the main thread and posts otherwise.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        // A list of 0 items shows no_data and any other size hides it, so a reload
                        // that returns items clears an earlier empty state.
                        if (items.size() == 0) {
                            rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
                        }
                        if (mAdapter != null) {
                            mAdapter.setList(items);
                        }

                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        ((BOBMainActivity) getActivity()).showDialog(e.getMessage(), true);
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Undoes both registrations. A view rebuilt from the back stack registers them again, so
        // each one is active only once per view.
        super.onDestroyView();
        getActivity().getContentResolver().unregisterContentObserver(infoObserver);
        getContext().unregisterReceiver(onComplete);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.goback:
                // Returns to the previous screen by popping this fragment's back-stack entry.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    /**
     * The cached name depends only on streamId: for example, streamId 42 maps to
     * Downloads/stream2-42.mp4, so a second tap on the same stream skips the network. A null or
     * empty URL stops with a toast before any file is looked at.
     */
    private void handleVideoFile(String videoUrl, int streamId, boolean openFolder) {
        if (videoUrl == null || videoUrl.isEmpty()) {
            Toast.makeText(getContext(), "影片無法播放", Toast.LENGTH_SHORT).show();
            return;
        }
        final File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                String.format("stream2-%d.mp4", streamId));
        // An existing file is acted on at once, with no loading dialog and no download.
        if (destinationFile.exists()) {
            if (openFolder) {
                openFolder(destinationFile);
            } else {
                playVideo(destinationFile);
            }
        } else {
            // The dialog shown here is dismissed in both the success and the failure branch below.
            showLoadingDialog();
            API.shared().requestDownloadFile(videoUrl, destinationFile, new OnCallback<File>() {
                @Override
                public void onSuccess(final File item) {
                    try {
                    // destinationFile is used rather than the returned item, so the action always
                    // targets the path that was requested.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissdLoadingDialog();
                            if (openFolder) {
                                openFolder(destinationFile);
                            } else {
                                playVideo(destinationFile);
                            }
                        }
                    });
                    }catch (NullPointerException e){
                    e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    try{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissdLoadingDialog();
                            Toast.makeText(getContext(), "影片無法播放", Toast.LENGTH_SHORT).show();
                        }
                    });
                    }catch (NullPointerException n){
                        n.printStackTrace();
                    }

                }
            });
        }
    }


}
