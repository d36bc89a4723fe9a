/*
 * Shows ShoppingCenter entries as rows that each have one name label, and reports the entry of a
 * tapped row to a single listener. refreshActions replaces the adapter's own list and redraws.
 * Binding stores each row's ShoppingCenter as the row view's tag, and one shared click handler
 * reads that tag back, so the click path depends on binding having run first.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.ShoppingCenter;

public class MenuDialogAdapter extends RecyclerView.Adapter<MenuDialogAdapter.ViewHolder> {
    public interface MenuDialogListener {
        void onActionClick(ShoppingCenter shoppingCenter);
    }

    private Context mContext;
    private LayoutInflater myInflater;
    private MenuDialogListener mListener;
    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    private List<ShoppingCenter> items = new ArrayList<>();

    public static final int IS_NORMAL = 1;

    public MenuDialogAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(context);
    }

    public void setListener(MenuDialogListener listener) {
        mListener = listener;
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's list, so
     * later edits to that list do not show until this is called again. An empty list clears all
     * rows.
     */
    public void refreshActions(List<ShoppingCenter> shoppingCenters) {
        items.clear();
        items.addAll(shoppingCenters);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txvName;
        public ViewHolder(View view) {
            super(view);
            view.setTag(view);
            txvName = (TextView) view.findViewById(R.id.txv_name);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_layout, null);
        final ViewHolder viewHolder = new ViewHolder(view);
        view.setOnClickListener(onItemClick);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ShoppingCenter action = items.get(position);
        holder.txvName.setText(action.getName());

        // The click handler casts this tag back to ShoppingCenter, so it must be set on every
        // bind. A recycled row then reports its current entry, not the one it was created for.
        holder.itemView.setTag(action);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before setListener is called, or after it is given null, are ignored.
            if (mListener != null) {
                ShoppingCenter action = (ShoppingCenter) v.getTag();
                mListener.onActionClick(action);
            }
        }
    };
}
