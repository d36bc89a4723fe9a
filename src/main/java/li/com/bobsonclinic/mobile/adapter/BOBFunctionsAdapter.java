/*
 * Shows Actions in a RecyclerView. refreshActions copies a list in, and onBindViewHolder fills
 * each cell and stores its Action as the view's tag. A single shared click listener reads that tag
 * back and reports the Action to the ActionListener.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.Action;

/**
 * Function grid: one cell per Action with its icon and name; a tap reports the Action.
 */
public class BOBFunctionsAdapter extends RecyclerView.Adapter<BOBFunctionsAdapter.ViewHolder> {
    public interface ActionListener {
        void onActionClick(Action action);
    }

    private Context mContext;
    private LayoutInflater myInflater;
    private ActionListener mListener;
    /**
     * The adapter's own copy, so changes made to the passed list after refreshActions returns
     * don't reach the grid.
     */
    private List<Action> items = new ArrayList<>();

    public BOBFunctionsAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(context);
    }

    /**
     * May be set after cells are bound, because the click listener reads mListener at tap time.
     */
    public void setListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * Copies the actions into the adapter's own list and redraws the grid.
     */
    public void refreshActions(List<Action> actions) {
        items.clear();
        items.addAll(actions);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView txvName;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.icon);
            txvName = (TextView) view.findViewById(R.id.txv_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = myInflater.inflate(R.layout.item_function_layout, parent, false);
        // Attached once for each created view; one listener serves every cell because the Action
        // comes from the tag, not from the position.
        view.setOnClickListener(onItemClick);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Action action = items.get(position);
        holder.icon.setImageResource(action.getIcon());
        holder.txvName.setText(action.getName());
        // onItemClick reads the Action back from the tag.
        holder.itemView.setTag(action);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Shared by all cells; a tap is ignored while no listener is set.
     */
    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onActionClick((Action) v.getTag());
            }
        }
    };
}
