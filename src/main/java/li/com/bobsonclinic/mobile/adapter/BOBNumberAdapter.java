/*
 * Shows a list of number strings and lets the user select one. The selected string is stored in
 * the adapter, reported to the listener and highlighted with the theme red background. Selection
 * happens only when a listener is set; without one, taps do nothing.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import li.com.bobsonclinic.mobile.R;

public class BOBNumberAdapter extends RecyclerView.Adapter<BOBNumberAdapter.ViewHolder> {

    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    public static final int IS_NORMAL = 1;
    private List<String> mList;
    private Context mContext;
    private LayoutInflater myInflater;
    private NumberSelectListener mListener;
    /**
     * The selected value, matched by string equality, so if the list holds the same string twice
     * both rows are highlighted. It is kept across setList calls.
     */
    private String selectNumber;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        View rootView;
        TextView number;

        public ViewHolder(View rootView, int type) {
            super(rootView);
            viewType = type;
            this.rootView = rootView;
            rootView.setTag(rootView);
            number = (TextView)rootView.findViewById(R.id.numbers);
        }
    }

    public BOBNumberAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<String> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setListener(NumberSelectListener listener) {
        mListener = listener;
    }

    @Override
    public BOBNumberAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = myInflater.inflate(R.layout.number_array, parent, false);
        ViewHolder holder = new ViewHolder(rootView, IS_NORMAL);
        return holder;
    }

    @Override
    public void onBindViewHolder(BOBNumberAdapter.ViewHolder holder, final int position) {
        holder.number.setText(mList.get(position));

        // Reset to transparent because holders are recycled; the check at the end of this method
        // highlights the row again if it holds the selected value.
        holder.rootView.setBackgroundColor(Color.TRANSPARENT);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Stored before the callback so the full rebind below highlights this value.
                    selectNumber = mList.get(position);
                    mListener.onSelect(mList.get(position));
                    // The tapped row is recolored here, and every row is bound again so the
                    // previously selected one changes back.
                    holder.rootView.setBackgroundResource(R.color.theme_red_background);
                    notifyDataSetChanged();
                }
            }
        });

        // Compares values, not positions, so the highlight follows the string even if the list is
        // replaced.
        if(selectNumber != null && selectNumber.equals(mList.get(position))) {
            holder.rootView.setBackgroundResource(R.color.theme_red_background);
        }

    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    public interface NumberSelectListener {
        void onSelect(String number);
    }

}
