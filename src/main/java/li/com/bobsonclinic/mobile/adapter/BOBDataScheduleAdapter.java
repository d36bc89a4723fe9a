/*
 * Lists BOBDataSchedule entries, one row per entry showing session, doctor and room, and reports
 * row taps to a listener. setList replaces the list and redraws; a null list counts as zero rows.
 * Each bind turns the entry's duty code into a session label, builds a "room/session/doctor"
 * title, and on click passes the schedule id, that title and the entry to onclickDoctorListener.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.server.BOBDataSchedule;

public class BOBDataScheduleAdapter extends RecyclerView.Adapter<BOBDataScheduleAdapter.ViewHolder>{
    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater myInflater;
    private onclickDoctorListener mListener;

    private List<BOBDataSchedule> mList;

    public void setList(List<BOBDataSchedule> list){
        mList = list;
        notifyDataSetChanged();
    }

    public BOBDataScheduleAdapter(Context context){
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
    }

    /**
     * May be set before or after setList; it is looked up at click time.
     */
    public void setListener(onclickDoctorListener listener){
        mListener = listener;
    }

    /**
     * Receives the tapped entry's schedule id, its display title and the entry itself.
     */
    public interface onclickDoctorListener{
        public void onClick(String doctorId, String title, BOBDataSchedule dataSchedule);
    }

    public static final int IS_NORMAL = 1;

    @Override
    public BOBDataScheduleAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = myInflater.inflate(R.layout.data_schedule_list_detail_layout, viewGroup, false);
        ViewHolder vh = new ViewHolder(view, IS_NORMAL);
        return vh;
    }

    @Override
    public void onBindViewHolder(BOBDataScheduleAdapter.ViewHolder viewHolder, int position) {
        String time="";
        // The three known duty codes map to afternoon, morning and evening labels; any other code
        // leaves time empty. Example: room "A", duty "早", doctor "B" gives the title "A/上午/B", and
        // an unknown duty gives "A//B".
        if (mList.get(position).getDuty().equals("午")){
            time = "下午";
        }else if(mList.get(position).getDuty().equals("早")){
            time = "上午";
        }else if(mList.get(position).getDuty().equals("晚")){
            time = "晚上";
        }

        String name = mList.get(position).getDoctor();
        String room = mList.get(position).getName();
        final String title = mList.get(position).getName()+ "/" + time +"/"+name;
        viewHolder.duty.setText(time);
        viewHolder.name.setText(name);
        viewHolder.room.setText(room);


        // A new click listener replaces the old one on each bind; the null check lets rows be
        // tapped before any listener is set, with no effect.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null)
                    mListener.onClick(mList.get(position).getScheduleId(), title,mList.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Holds the row root, which takes the click listener, and its three text views, found once per
     * holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView duty;
        TextView name;
        TextView room;
        public int viewType;

        public ViewHolder(View view, int type){
            super(view);
            viewType = type;
            rootView = view;
            view.setTag(view);
            room = (TextView) view.findViewById(R.id.room);
            duty = (TextView) view.findViewById(R.id.duty);
            name = (TextView) view.findViewById(R.id.name);
        }

    }

}
