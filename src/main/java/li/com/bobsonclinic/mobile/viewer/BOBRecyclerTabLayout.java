/*
 * The strip is a horizontal RecyclerView. Its adapter holds the index of the current tab, and a
 * page-change listener on the ViewPager updates that index and scrolls to it. An item decoration
 * paints a bar under whichever attached child sits at that index. setUpWithAdapter has to run
 * before any bar appears, because until then the decoration has no adapter and draws nothing.
 */
package li.com.bobsonclinic.mobile.viewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A horizontal strip of tabs bound to a ViewPager: the tab of the pager's current page is marked,
 * scrolled to and underlined with the indicator colour.
 */
public class BOBRecyclerTabLayout extends RecyclerView {
    private static final int INDICATOR_HEIGHT_DP = 3;

    private final Paint mIndicatorPaint = new Paint();
    private final int mIndicatorHeight;
    private Adapter<?> mTabAdapter;

    public BOBRecyclerTabLayout(Context context) {
        this(context, null);
    }

    public BOBRecyclerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BOBRecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts 3 dp to pixels: at density 2.0 the bar is 6 px tall, and at 1.5 it is 4.5,
        // which rounds to 5.
        mIndicatorHeight = Math.round(INDICATOR_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        // The other two constructors chain here, so each strip gets exactly one indicator
        // decoration.
        addItemDecoration(new IndicatorDecoration());
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setUpWithAdapter(final Adapter<?> adapter) {
        mTabAdapter = adapter;
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
        // Matches the indicator to the page already showing before any page change is heard;
        // without this, a pager opened on page 2 would underline tab 0.
        adapter.setCurrentIndicatorPosition(adapter.getViewPager().getCurrentItem());
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                adapter.setCurrentIndicatorPosition(position);
                // Scrolling brings the new tab on screen, and that matters because the bar is
                // drawn only for attached children.
                smoothScrollToPosition(position);
            }
        });
    }

    /**
     * Draws the indicator along the bottom of the current tab.
     */
    private class IndicatorDecoration extends ItemDecoration {
        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull State state) {
            if (mTabAdapter == null)
                return;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) == mTabAdapter.getCurrentIndicatorPosition()) {
                    // Adding the translation makes the bar follow a tab while an item animation
                    // shifts it.
                    float left = child.getLeft() + child.getTranslationX();
                    c.drawRect(left, child.getBottom() - mIndicatorHeight, left + child.getWidth(), child.getBottom(), mIndicatorPaint);
                }
            }
        }
    }

    /**
     * Tabs for the pages of a ViewPager; getCurrentIndicatorPosition() is the page now shown.
     */
    public static abstract class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
        private final ViewPager mViewPager;
        private int mIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            mViewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public int getCurrentIndicatorPosition() {
            return mIndicatorPosition;
        }

        /**
         * Rebinds the old and the new current tab so each shows its state.
         */
        public void setCurrentIndicatorPosition(int position) {
            int old = mIndicatorPosition;
            mIndicatorPosition = position;
            // Both rows are notified, so the previous tab loses its marked look and the new one
            // gains it. When the position is unchanged, the same row is simply rebound twice.
            notifyItemChanged(old);
            notifyItemChanged(position);
        }
    }
}
