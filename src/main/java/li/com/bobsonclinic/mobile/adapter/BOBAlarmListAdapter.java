/*
 * Shows BOBRemind entries in a RecyclerView, one fragment_alarm_list row per entry with name,
 * date, doctor and visit number. setList swaps the backing list and redraws every row.
 * getItemCount treats a null list as empty, so nothing is bound before the first setList. The
 * doctor and number lines join a fixed label to the value and colour only the value part white.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.regex.Pattern;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.BOBRemind;

public class BOBAlarmListAdapter  extends RecyclerView.Adapter<BOBAlarmListAdapter.ViewHolder>{
    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();

    private Context mContext;
    private LayoutInflater myInflater;
    private FunctionMenuListener mListener;

    private List<BOBRemind> mList;

    /**
     * The list is kept as passed in, and notifyDataSetChanged rebinds all rows; a null list shows
     * an empty list.
     */
    public void setList(List<BOBRemind> list){
        mList = list;
        notifyDataSetChanged();
    }

    public BOBAlarmListAdapter(Context context){
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
    }

    public void setMenuListener(FunctionMenuListener listener){
        mListener = listener;
    }

    /**
     * The only view type this adapter creates.
     */
    public static final int IS_NORMAL = 1;

    @Override
    public BOBAlarmListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = myInflater.inflate(R.layout.fragment_alarm_list, viewGroup, false);
        ViewHolder vh = new ViewHolder(view, IS_NORMAL);
        return vh;
    }

    @Override
    public void onBindViewHolder(BOBAlarmListAdapter.ViewHolder viewHolder, int position) {
        // position indexes mList directly, so binding relies on getItemCount having reported this
        // same list's size.
        viewHolder.subject.setText(mList.get(position).getName());
        viewHolder.date.setText(mList.get(position).getDate());

        String count_number = "看診號："+ mList.get(position).getRemind_num();
        String doctor = "醫師："+ mList.get(position).getDoctor();

        SpannableStringBuilder doctor_ssb = new SpannableStringBuilder(doctor);
        SpannableStringBuilder number_ssb = new SpannableStringBuilder(count_number);

        Pattern patternDoctor = Pattern.compile("aaa", Pattern.CASE_INSENSITIVE);

        ForegroundColorSpan span = new ForegroundColorSpan(Color.WHITE);

        // Spans start after the labels: 3 characters for the doctor label and 4 for the
        // visit-number label. For example, a doctor "Lee" gives a text of length 6, and span 3..6
        // covers only "Lee".
        doctor_ssb.setSpan(span, 3, doctor.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        number_ssb.setSpan(span, 4, count_number.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        viewHolder.doctor_name.setText(doctor_ssb);
        viewHolder.number.setText(number_ssb);

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    /**
     * Looks up the row's text views once per holder, so binding only sets text.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView subject;
        TextView doctor_name;
        TextView number;
        TextView date;
        TextView alarm_number;
        public int viewType;

        public ViewHolder(View view, int type){
            super(view);
            viewType = type;
            rootView = view;
            view.setTag(view);
            date = (TextView) view.findViewById(R.id.date);
            subject = (TextView) view.findViewById(R.id.subject);
            doctor_name = (TextView) view.findViewById(R.id.doctor_name);
            subject = (TextView) view.findViewById(R.id.subject);
            number = (TextView) view.findViewById(R.id.number);
       }

    }


    /**
     * Callback type stored by setMenuListener; it receives a Fragment.
     */
    public interface FunctionMenuListener{
        void onClick(Fragment fragment);
    }

}
