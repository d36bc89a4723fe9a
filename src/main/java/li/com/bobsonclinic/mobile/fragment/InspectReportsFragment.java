/*
 * Shows the reports for one examinee, chosen by the id and birth arguments. onViewCreated reads
 * both values, then setData fetches the reports and shows them in a single-column list with
 * dividers. It opens a dialog when no reports exist or the fetch fails. Tapping a report asks the
 * host activity to check download permissions and, if they pass, to fetch and download that report
 * for the same id and birth.
 */
package li.com.bobsonclinic.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.activity.BOBMainActivity;
import li.com.bobsonclinic.mobile.activity.BaseFragmentActivity;
import li.com.bobsonclinic.mobile.adapter.ReportsAdapter;
import li.com.bobsonclinic.mobile.callbacks.OnListCallback;
import li.com.bobsonclinic.mobile.data.Report;
import li.com.bobsonclinic.mobile.manager.DataKit;

/**
 * 受檢人報告列表。
 */
public class InspectReportsFragment extends BaseFragment {
    /**
     * Argument keys read in onViewCreated; the caller puts both in the Bundle before the
     * fragment's view is created.
     */
    public final static String TAG_ID = "TAG_ID";
    public final static String TAG_BIRTH = "TAG_BIRTH";

    private RecyclerView recyclerView;
    /**
     * Holds the last successful fetch. It is cleared on failure and then given to the adapter,
     * which empties the list.
     */
    private List<Report> reports = new ArrayList<>();
    /**
     * Both stay empty when no arguments were passed; if a Bundle lacks a key, getString returns
     * null and that value becomes null.
     */
    private String id = "";
    private String birth = "";
    private ReportsAdapter adapter;
    private ProgressBar progressbar;

    public InspectReportsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_inspect_reports, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycleview);
        progressbar = (ProgressBar) root.findViewById(R.id.progress_bar);
        TextView hospital_name = root.findViewById(R.id.header_title);
        hospital_name.setText(DataKit.shared().getHospitalName());

        adapter = new ReportsAdapter(getContext());
        // A span count of 1 lays the items out as one vertical column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);

        DividerItemDecoration divider = new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);

        adapter.setListener(new ReportsAdapter.Listener() {
            @Override
            public void onClick(Report report) {
                // Stops when the permission check fails; the tapped report is not kept for later.
                if (!((BaseFragmentActivity) getActivity()).checkReqiuredDownloadPermissions())
                    return;
                ((BaseFragmentActivity) getActivity()).fetchReportUrlAndDownload(report, id, birth);
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener reads id and birth at tap time, so setting them here still applies to every
        // tap.
        if (getArguments() != null) {
            id = getArguments().getString(TAG_ID);
            birth = getArguments().getString(TAG_BIRTH);
        }
        setData();
    }


    private void setData() {
        // isShown is also false when a parent is hidden, so the bar is made visible whenever it is
        // not on screen.
        if (!progressbar.isShown())
            progressbar.setVisibility(View.VISIBLE);

        Report.fetchMyReports(id, birth, new OnListCallback<Report>() {
            @Override
            public void onSuccess(final List<Report> items) {
                // The field is updated before the detach check, so it holds the latest result even
                // after the screen is gone.
                reports.clear();
                reports.addAll(items);
                // Nothing to show once the user has left the screen.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        // An empty result still reaches the adapter, which clears the old rows
                        // before the no-reports dialog appears.
                        adapter.setData(items);
                        if (items.size() == 0)
                            ((BOBMainActivity) getActivity()).showDialog("目前沒有相關報告", true);
                    }
                });
            }

            @Override
            public void onFailure(final Exception e) {
                reports.clear();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressbar.setVisibility(View.GONE);
                        // reports was just cleared, so the list behind the error dialog is
                        // emptied.
                        adapter.setData(reports);
                        ((BOBMainActivity) getActivity()).showDialog(e.getMessage(), true);
                    }
                });
            }
        });
    }
}
