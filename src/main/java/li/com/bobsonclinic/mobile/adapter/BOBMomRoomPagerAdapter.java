/*
 * Pages a list of BOBActivities in a ViewPager. setList stores the list and notifies the pager.
 * instantiateItem inflates and fills the page for a position and adds it to the container, and
 * destroyItem removes it again. The page view itself serves as the key object.
 */
package li.com.bobsonclinic.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import li.com.bobsonclinic.mobile.R;
import li.com.bobsonclinic.mobile.data.BOBActivities;

/**
 * One page per parent class: its title, time and content.
 */
public class BOBMomRoomPagerAdapter extends PagerAdapter {
    private List<BOBActivities> mList;

    public void setList(List<BOBActivities> list) {
        // The list is kept by reference, not copied.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A list that was never set counts as empty.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BOBActivities activity = mList.get(position);
        // The date line joins start_at, " ~ " and end_at as given; the strings are not
        // reformatted.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.mom_room_page_layout, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(activity.getTitle());
        ((TextView) view.findViewById(R.id.date)).setText(activity.getStart_at() + " ~ " + activity.getEnd_at());
        ((TextView) view.findViewById(R.id.content)).setText(activity.getContent());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setList, since the list may have changed entirely.
        return POSITION_NONE;
    }
}
