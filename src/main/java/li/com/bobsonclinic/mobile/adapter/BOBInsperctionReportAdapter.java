/*
 * Lists inspection reports taken from the shared DataKit, showing each report's update day and
 * exam name. Tapping the download button hands that report's file URL to a listener. The list is
 * read once in the constructor and again on each refresh call, which also rebinds every row.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.DisplayInspectReport;
import li.com.bobsonclinic.mobile.manager.DataKit;

public class BOBInsperctionReportAdapter extends RecyclerView.Adapter<BOBInsperctionReportAdapter.ViewHolder> {

    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    public static final int IS_NORMAL = 1;
    /**
     * Replaced rather than copied on refresh; null makes getItemCount return 0.
     */
    private List<DisplayInspectReport> mList;
    private Context mContext;
    private LayoutInflater myInflater;
    private inspercitonReportListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        View rootView;
        TextView date;
        TextView examName;
        ImageButton download;

        public ViewHolder(View rootView, int type) {
            super(rootView);
            viewType = type;
            this.rootView = rootView;
            rootView.setTag(rootView);
            date = (TextView)rootView.findViewById(R.id.date);
            examName = (TextView)rootView.findViewById(R.id.message);
            download = (ImageButton) rootView.findViewById(R.id.download);
        }
    }

    public BOBInsperctionReportAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
        // Loaded here so the first layout already has rows without a refresh call.
        mList = DataKit.shared().getInspectionReportList();
    }

    public void refresh() {
        mList = DataKit.shared().getInspectionReportList();
        notifyDataSetChanged();
    }

    public void setListener(inspercitonReportListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = myInflater.inflate(R.layout.inspection_list_detail_layout, parent, false);
        ViewHolder holder = new ViewHolder(rootView, IS_NORMAL);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A row whose report is null gets no text and no click listener. Cleared first because
        // holders are recycled.
        holder.date.setText("");
        holder.examName.setText("");
        holder.download.setOnClickListener(null);
        if(mList.get(position).getReport() != null) {
            // With five year letters, parsing still reads a plain year such as a four-digit one.
            SimpleDateFormat formater = new SimpleDateFormat("yyyyy-MM-dd'T'HH:mm:ss.SSS");
            Date updateDate = null;
            // Captured as final for the click handler below, so a tap refers to the report bound
            // at this time.
            final DisplayInspectReport report = mList.get(position);
            try {
                // A failed parse is only logged and leaves updateDate null. Formatting a null date
                // then throws inside the next block, which is caught, so that row's date and exam
                // name are not set.
                updateDate = formater.parse(report.getReport().getUpdateDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Only the day part is shown; the time of day and milliseconds from the parsed
                // value are dropped.
                holder.date.setText(dayFormat.format(updateDate));

                // The exam name comes from the display item, not from its report.
                holder.examName.setText(mList.get(position).getHeaxmName());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            // Set after both try blocks, so a row whose date failed still gets a working download
            // button.
            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                if (mListener != null) {
                    // Passes the report's file URL unchanged; opening or downloading it is left to
                    // the listener.
                    mListener.onClick(report.getReport().getFileUrl());
                }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    /**
     * Receives the file URL of the report whose download button was tapped.
     */
    public interface inspercitonReportListener {
        void onClick(String url);
    }

}
