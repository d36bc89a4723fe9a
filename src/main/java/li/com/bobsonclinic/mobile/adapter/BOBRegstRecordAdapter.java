/*
 * Lists the user's registration records from the shared DataKit, showing date, duty, doctor, room
 * name, a running order label and the registration number. Tapping cancel on a row passes its
 * registration id and a fixed hospital id string to the listener. It then removes the push
 * reminder keyed by that record's number through BOBCommunicationLogic. The list is read in the
 * constructor and reloaded by refresh.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.server.BOBRegistrationRecords;
import li.com.bobsonclinic.mobile.logic.BOBCommunicationLogic;
import li.com.bobsonclinic.mobile.manager.DataKit;

public class BOBRegstRecordAdapter extends RecyclerView.Adapter<BOBRegstRecordAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        View rootView;
        TextView date;
        TextView room;
        TextView order;
        TextView reg_number;
        TextView duty;
        TextView doctorName;
        TextView cancel;

        public ViewHolder(View rootView, int type) {
            super(rootView);
            viewType = type;
            this.rootView = rootView;
            rootView.setTag(rootView);
            date = (TextView)rootView.findViewById(R.id.date);
            duty = (TextView)rootView.findViewById(R.id.duty);
            room = (TextView)rootView.findViewById(R.id.room);
            order = (TextView)rootView.findViewById(R.id.order);
            reg_number = (TextView)rootView.findViewById(R.id.number);
            cancel = (TextView)rootView.findViewById(R.id.cancel);
            doctorName = (TextView)rootView.findViewById(R.id.doctor);
        }
    }


    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    public static final int IS_NORMAL = 1;
    /**
     * Taken from DataKit and reloaded only through refresh; null makes getItemCount return 0.
     */
    private List<BOBRegistrationRecords> mList;
    private Context mContext;
    private LayoutInflater myInflater;
    private registationCancelListener mListener;

    public BOBRegstRecordAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
        mList = DataKit.shared().getRegistrationRecordList();
    }


    public void setListener(registationCancelListener listener) {
        mListener = listener;
    }

    public void refresh() {
        mList = DataKit.shared().getRegistrationRecordList();
        notifyDataSetChanged();
    }

    @Override
    public BOBRegstRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = myInflater.inflate(R.layout.registration_record_list_detail_layout, parent, false);
        ViewHolder holder = new ViewHolder(rootView, IS_NORMAL);
        return holder;
    }

    @Override
    public void onBindViewHolder(BOBRegstRecordAdapter.ViewHolder holder, final int position) {
        holder.date.setText(mList.get(position).getDate());
        holder.duty.setText(mList.get(position).getDuty());
        holder.doctorName.setText(mList.get(position).getDoctor());
        // The room view shows the record's name field.
        holder.room.setText(mList.get(position).getName());
        // The order label counts from one, so position 0 shows "掛號 1". It follows list position,
        // not any field of the record.
        holder.order.setText("掛號 "+ (position+1));
        holder.reg_number.setText(mList.get(position).getNumber());

        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the registration id and the listener on every tap, even when no listener is
                // set.
                Log.d("Nora", "cancel "+ mList.get(position).getRegisId() + ", mListener:" + mListener);
                if (mListener != null) {
                    // The hospital id is the same fixed string for every record.
                    mListener.onClick(mList.get(position).getRegisId(), "FB00303093");
                    // Runs only when a listener is set, right after the callback, and uses the
                    // registration number as the reminder key.
                    BOBCommunicationLogic.getInstance().deletePushRemind(mList.get(position).getNumber());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

        /**
         * Receives the registration id and hospital id of the record whose cancel was tapped.
         */
        public interface registationCancelListener{
            void onClick(String regisId, String hospitalId);
        }


}
