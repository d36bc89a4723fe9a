/*
 * Lists news items by publish time and title, and reports the tapped item's id to an optional
 * listener. setList replaces the list and rebinds every row; taps are ignored until setNewListener
 * is called.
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
import li.com.bobsonclinic.mobile.data.BOBSubIntroList;

public class BOBNewsAdapter extends RecyclerView.Adapter<BOBNewsAdapter.ViewHolder> {

    private final String TAG = BOBRecyclerViewCursorAdapter.class.getSimpleName();
    public static final int IS_NORMAL = 1;
    /**
     * Null until setList is called, and getItemCount then reports 0.
     */
    private List<BOBSubIntroList> mList;
    private Context mContext;
    private LayoutInflater myInflater;
    private NewListener mListener;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int viewType;
        View rootView;
        TextView date;
        TextView news;

        public ViewHolder(View rootView, int type) {
            super(rootView);
            viewType = type;
            this.rootView = rootView;
            rootView.setTag(rootView);

            date = (TextView)rootView.findViewById(R.id.date);
            news = (TextView)rootView.findViewById(R.id.note);
        }
    }

    public BOBNewsAdapter(Context context) {
        mContext = context;
        myInflater = LayoutInflater.from(mContext);
    }

    public void setList(List<BOBSubIntroList> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public void setNewListener(NewListener listener) {
        mListener = listener;
    }

    @Override
    public BOBNewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = myInflater.inflate(R.layout.new_list_detail_layout, parent, false);
        BOBNewsAdapter.ViewHolder holder = new BOBNewsAdapter.ViewHolder(rootView, IS_NORMAL);
        return holder;
    }

    @Override
    public void onBindViewHolder(BOBNewsAdapter.ViewHolder holder, final int position) {
        // The publish time is shown as given, without reformatting.
        holder.date.setText(mList.get(position).getPublish_at());
        holder.news.setText(mList.get(position).getTitle());

        // The handler reads mList at click time at the captured position. Because a recycled
        // holder gets a fresh handler on each bind, the position matches its current row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Only the item id is passed on; loading the article is up to the listener.
                    mListener.onClick(mList.get(position).getId());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

        public interface NewListener{
            void onClick(String id);
        }


}
