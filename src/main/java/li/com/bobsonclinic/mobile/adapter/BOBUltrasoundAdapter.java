/*
 * Lists BOBStreamList rows in a RecyclerView. setList stores the list by reference and redraws the
 * rows. onBindViewHolder fills each row with its date and file name and gives its buttons new
 * listeners bound to that row's stream. Those listeners pass the replay address and id to the
 * playVideoListener set on the adapter.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.server.BOBStreamList;

/**
 * One row per recorded ultrasound stream with a play and a download button. Both report the
 * stream's replay address and id.
 */
public class BOBUltrasoundAdapter extends RecyclerView.Adapter<BOBUltrasoundAdapter.ViewHolder> {
    /**
     * onClick is the play button's callback and onDownload is the download button's; both receive
     * the same url and id.
     */
    public interface playVideoListener {
        void onClick(String url, int streamId);

        void onDownload(String url, int streamId);
    }

    private Context mContext;
    private LayoutInflater myInflater;
    private List<BOBStreamList> mList;
    private playVideoListener mListener;

    public BOBUltrasoundAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(context);
    }

    public void setList(List<BOBStreamList> list) {
        // Kept by reference, so changing the list elsewhere without calling setList again leaves
        // the rows out of step.
        mList = list;
        notifyDataSetChanged();
    }

    public void setPlayVideoListener(playVideoListener listener) {
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView date;
        TextView name;
        Button play;
        Button download;

        public ViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.date);
            name = (TextView) view.findViewById(R.id.name);
            play = (Button) view.findViewById(R.id.play);
            download = (Button) view.findViewById(R.id.download);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = myInflater.inflate(R.layout.ultrasound_list_detail_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listeners capture this row's stream; a recycled holder gets new
        // listeners at its next bind, so a tap always reports the stream shown.
        final BOBStreamList stream = mList.get(position);
        holder.date.setText(stream.getCreated_at());
        holder.name.setText(stream.getStream_file_name());
        // The recorded replay is what is played and downloaded (as in BOBStreamList.download).
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setPlayVideoListener is ignored; the listener is read at tap time,
                // not at bind time.
                if (mListener != null)
                    mListener.onClick(stream.getReplay_uri(), stream.getId());
            }
        });
        holder.download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onDownload(stream.getReplay_uri(), stream.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A list that was never set counts as empty.
        return (mList == null) ? 0 : mList.size();
    }
}
