/*
 * Lists Report entries, each with a file-type icon, a creation-date text and a download button,
 * and passes the report of a pressed button to a listener. setData holds the given list and
 * redraws. Binding tags each button with its Report and attaches one shared click handler that
 * reads the tag back.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.Report;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ViewHolder> {
    public interface Listener {
        void onClick(Report report);
    }

    private Context mContext;
    private LayoutInflater myInflater;
    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    private List<Report> list;
    private Listener mListener;

    public static final int IS_NORMAL = 1;

    public ReportsAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes the caller makes to it reach
     * this adapter without any notification.
     */
    public void setData(List<Report> data) {
        list = data;
        notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        TextView date;
        ImageView icon;
        ImageButton button;

        public ViewHolder(View view,int viewType) {
            super(view);
            this.viewType = viewType;
            date = (TextView) view.findViewById(R.id.txv_date);
            button = (ImageButton) view.findViewById(R.id.btn_download);
            icon = (ImageView) view.findViewById(R.id.icon);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_layout, null);
        // viewType is stored on the holder, but getItemViewType is not overridden here, so
        // RecyclerView passes its default of 0.
        final ViewHolder viewHolder = new ViewHolder(view, viewType);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Report report = list.get(position);

        holder.icon.setImageResource(report.getFileType().fileExtResIcon());
        holder.date.setText(report.getCreatedAt());
        holder.button.setTag(report);
        // Only the button is clickable, not the whole row. Its tag is reset on every bind, so a
        // recycled holder reports the report it now shows.
        holder.button.setOnClickListener(onItemClick);

        Log.d(TAG, "getFragment"+ report.getFilePath());
    }

    @Override
    public int getItemCount() {
        // Before setData runs, list is null and the count is 0, so onBindViewHolder is never asked
        // to read from it.
        return list == null ? 0 : list.size();
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                Report report = (Report) v.getTag();
                mListener.onClick(report);
            }
        }
    };
}
