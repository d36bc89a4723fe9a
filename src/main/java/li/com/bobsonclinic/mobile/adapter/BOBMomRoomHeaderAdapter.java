/*
 * Builds the tab strip above a ViewPager for a list of activities. Each tab shows the start date
 * as a year offset by 1911, a month and day, and a weekday. The tab at the current indicator
 * position gets the highlighted background. Tapping a tab moves the pager, held by the
 * BOBRecyclerTabLayout.Adapter base, to that tab's position, and setList replaces the list and
 * rebinds every tab.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.BOBActivities;
import li.com.bobsonclinic.mobile.viewer.BOBRecyclerTabLayout;

public class BOBMomRoomHeaderAdapter extends BOBRecyclerTabLayout.Adapter<BOBMomRoomHeaderAdapter.ViewHolder> {

    private List<BOBActivities> mList;
    Context mCxt;

    /**
     * Non-static so the click handler can reach the enclosing adapter's getViewPager.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView year;
        public TextView date;
        public TextView weekly;
        public LinearLayout mTabLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            year = (TextView) itemView.findViewById(R.id.year);
            date = (TextView) itemView.findViewById(R.id.date);
            weekly = (TextView) itemView.findViewById(R.id.weekly);
            mTabLayout = (LinearLayout) itemView.findViewById(R.id.tab_layout);

            mTabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   selectClick();
                }
            });
        }

        /**
         * Moves the pager to this holder's adapter position. An IllegalStateException from the
         * pager is swallowed, so the tap then does nothing.
         */
        private void selectClick() {
            try {
                getViewPager().setCurrentItem(getAdapterPosition());
            }catch (IllegalStateException e){

            }
        }

    }

    public BOBMomRoomHeaderAdapter(ViewPager pager, Context context) {
        // The pager is handed to the base adapter, which getViewPager and the indicator position
        // rely on.
        super(pager);
        mCxt = context;
    }

    public void setList(final List<BOBActivities> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public BOBMomRoomHeaderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mom_room_header_layout, parent, false);
        BOBMomRoomHeaderAdapter.ViewHolder viewHolder = new BOBMomRoomHeaderAdapter.ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BOBMomRoomHeaderAdapter.ViewHolder holder, int position) {
        // Start times are expected as a date, a space and a time with seconds; the five-letter
        // year still parses a plain year.
        SimpleDateFormat formater = new SimpleDateFormat("yyyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            // A start time that does not parse leaves date null. The year, date and weekday texts
            // are then cleared for this row.
            date = formater.parse(mList.get(position).getStart_at());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(date != null) {
            // Five year letters format a zero-padded year: 2024 gives "02024", Integer.valueOf
            // reads it as 2024, and 2024 - 1911 = 113 shows as "113年".
            SimpleDateFormat yearFormat = new SimpleDateFormat("yyyyy");
            String yearText = yearFormat.format(date);
            if(yearText != null) {
                try {
                    int year = Integer.valueOf(yearText) - 1911;
                    holder.year.setText(year + "年");
                } catch (NumberFormatException e) {

                }
            }
            // Single M and d give unpadded numbers, so month 5, day 3 shows as "5月3日".
            final SimpleDateFormat monthFormat = new SimpleDateFormat("M");
            final SimpleDateFormat dayFormat = new SimpleDateFormat("d");
            holder.date.setText(monthFormat.format(date)+ "月"+dayFormat.format(date)+"日");
            // E gives the short weekday name in the default locale.
            final SimpleDateFormat weekdayFormat = new SimpleDateFormat("E");
            holder.weekly.setText(weekdayFormat.format(date));
        } else {
            // Cleared because holders are recycled, so no other activity's date stays.
            holder.year.setText("");
            holder.date.setText("");
            holder.weekly.setText("");
        }

        // Reset to the plain background first because holders are recycled; only the tab at the
        // current indicator position is then highlighted.
        holder.mTabLayout.setBackgroundResource(R.drawable.cornor_lightcolor_bg);
        if(position == getCurrentIndicatorPosition()) {
            holder.mTabLayout.setBackgroundResource(R.drawable.cornor_colorprimarydark_enable_bg);
        }

    }

    @Override
    public int getItemCount() {
        return  mList != null ? mList.size(): 0;
    }

}
