/*
 * Shows a list of dates, where each row lists that date's clinic sessions as sub-rows of room and
 * morning, afternoon and night names, and turns a tap on a bookable session into a registration
 * request. setList supplies BOBScheduleList items. onBindViewHolder clears the row, adds one
 * sub-row per map entry through setSubView, and titles the row with the date plus a weekday.
 * Session taps go to the listener from setListener, which receives the session id, a confirmation
 * message, the session's remark text and its register flag; taps are ignored while no listener is
 * set.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.BOBSchedule;
import li.com.bobsonclinic.mobile.data.BOBScheduleList;

public class BOBDataScheduleTableAdapter extends RecyclerView.Adapter<BOBDataScheduleTableAdapter.ViewHolder> {

    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    /**
     * The single view type stored in every holder; onCreateViewHolder ignores the viewType
     * argument it is given.
     */
    public static final int IS_NORMAL = 1;
    /**
     * Null until setList is called, and getItemCount then reports 0.
     */
    private List<BOBScheduleList> mList;
    private Context mContext;
    private LayoutInflater myInflater;
    /**
     * May stay null; each session click handler checks it before calling.
     */
    private onclickDoctorListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;

        public int viewType;
        TextView date;
        LinearLayout mSubLayout;

        public ViewHolder(View rootView, int type) {
            super(rootView);
            viewType = type;
            this.rootView = rootView;
            rootView.setTag(rootView);
            date = (TextView)rootView.findViewById(R.id.date);
            mSubLayout = (LinearLayout) rootView.findViewById(R.id.sub_layout);
        }
    }

    public BOBDataScheduleTableAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<BOBScheduleList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setListener(onclickDoctorListener listener) {
        mListener = listener;
    }

    @Override
    public BOBDataScheduleTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params but not attached, since RecyclerView adds
        // the view itself.
        View rootView = myInflater.inflate(R.layout.data_schedule_table, parent, false);
        ViewHolder holder = new ViewHolder(rootView, IS_NORMAL);
        return holder;
    }

    /**
     * Inflates one sub-row for a single BOBSchedule and appends it to layouts. A fresh view is
     * made on every call, so its click listeners never carry over from another schedule.
     */
    private void setSubView(BOBSchedule subOutpatient, LinearLayout layouts) {
        View rootView = myInflater.inflate(R.layout.outpatient_list_detail_2, null, false);
        TextView room = (TextView) rootView.findViewById(R.id.room);
        TextView morningSection = (TextView) rootView.findViewById(R.id.morning_name);
        TextView noonSection = (TextView) rootView.findViewById(R.id.afternoon_name);
        TextView niteSection = (TextView) rootView.findViewById(R.id.night_name);

        room.setText(subOutpatient.getRoom());
        morningSection.setText(subOutpatient.getMorningName());
        noonSection.setText(subOutpatient.getAfternoonName());
        niteSection.setText(subOutpatient.getNightName());

        // A session gets a click listener only when its id is neither null nor empty; otherwise
        // tapping its name does nothing.
        if(subOutpatient.getMorningId() != null && !subOutpatient.getMorningId().equals("")) {
            morningSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joins room, session label and name, then a new line and a confirmation
                    // question. For room R and morning name N this gives "R/上午/N" followed by the
                    // question.
                    String message = subOutpatient.getRoom()+"/上午/"+subOutpatient.getMorningName()+"\n是否確定要送出掛號?";
                    if (mListener != null) {
                        // Passes the morning id, that message, the morning remark text and the
                        // morning register flag. The afternoon and night handlers below do the
                        // same with their own fields.
                        mListener.onClick(v, subOutpatient.getMorningId(), message, subOutpatient.getRegiMessgeMorning(), subOutpatient.getShouldRegiMorning());
                    }
                }
            });
        }

        if(subOutpatient.getAfternoonId() != null && !subOutpatient.getAfternoonId().equals("")) {
            noonSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = subOutpatient.getRoom()+"/下午/"+subOutpatient.getAfternoonName()+"\n是否確定要送出掛號?";
                    if (mListener != null) {
                        mListener.onClick(v, subOutpatient.getAfternoonId(), message,subOutpatient.getRegiMessgeAfterNoon(), subOutpatient.getShouldRegiAfternoon());
                    }
                }
            });
        }

        if(subOutpatient.getNightId() != null && !subOutpatient.getNightId().equals("")) {
            niteSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String message = subOutpatient.getRoom()+"/晚上/"+subOutpatient.getNightName()+"\n是否確定要送出掛號?";
                    if (mListener != null) {
                        mListener.onClick(v, subOutpatient.getNightId(), message,subOutpatient.getRegiMessgeNight(), subOutpatient.getShouldRegiNight());
                    }
                }
            });
        }

        layouts.addView(rootView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Sub-rows are removed first because holders are recycled; without this, a rebound row
        // would keep the previous date's sessions and add the new ones after them.
        holder.mSubLayout.removeAllViews();
        BOBSchedule outpatient = null;
        // Uses a raw Iterator with casts, so every map value must be a BOBSchedule or the cast
        // throws ClassCastException.
        Iterator iterator = mList.get(position).getClinicIdMap().entrySet().iterator();
        String weekDay = "";
        while (iterator.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iterator.next();
            outpatient = (BOBSchedule) mapEntry.getValue();
            setSubView(outpatient, holder.mSubLayout);
            // weekDay ends up as the week code of the last entry in the map's iteration order.
            // With an empty map it stays empty.
            weekDay = outpatient.getWeek();
        }

        String dateWeek = mList.get(position).getDate();
        // Week codes W0 to W6 map to Sunday through Saturday, so W3 appends " (星期三)". Any other
        // code, or an empty map, leaves the date text unchanged.
        if(weekDay.equals("W0")) {
            dateWeek +=" (星期日)";
        } else if(weekDay.equals("W1")) {
            dateWeek +=" (星期一)";
        } else if(weekDay.equals("W2")) {
            dateWeek +=" (星期二)";
        } else if(weekDay.equals("W3")) {
            dateWeek +=" (星期三)";
        } else if(weekDay.equals("W4")) {
            dateWeek +=" (星期四)";
        } else if(weekDay.equals("W5")) {
            dateWeek +=" (星期五)";
        } else if(weekDay.equals("W6")) {
            dateWeek +=" (星期六)";
        }
        holder.date.setText(dateWeek);
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

	public interface onclickDoctorListener {
		/**
		 * remark carries the session's registration message text, and isRegister carries its
		 * register flag.
		 */
		void onClick(View view,String id, String message, String remark, Boolean isRegister);
	}
}
