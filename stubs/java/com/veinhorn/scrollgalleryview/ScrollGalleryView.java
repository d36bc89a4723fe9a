// Stand-in for ScrollGalleryView (an image gallery view whose library cannot be had here): a pager
// with one image per media item, loaded through the item's loader, over a strip of thumbnails that
// can be hidden; tapping a thumbnail shows its page. With zoom on, a double tap on a page toggles
// 2x zoom. Pages are plain views, so the fragment manager is only kept.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {

    private final List<MediaInfo> mMedia = new ArrayList<MediaInfo>();
    private final ViewPager mPager;
    private final HorizontalScrollView mThumbnailScroll;
    private final LinearLayout mThumbnails;
    private int mThumbnailSize = 100;
    private boolean mThumbnailsHidden;
    private boolean mZoom;
    private FragmentManager mFragmentManager;

    public ScrollGalleryView(Context context) {
        this(context, null);
    }

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPager = new ViewPager(context);
        mPager.setAdapter(new ImagePagerAdapter());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        mThumbnailScroll = new HorizontalScrollView(context);
        mThumbnails = new LinearLayout(context);
        mThumbnails.setOrientation(HORIZONTAL);
        mThumbnailScroll.addView(mThumbnails);
        addView(mThumbnailScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Thumbnail width and height, in pixels. */
    public ScrollGalleryView setThumbnailSize(int size) {
        mThumbnailSize = size;
        refreshThumbnails();
        return this;
    }

    public ScrollGalleryView withHiddenThumbnails(boolean hidden) {
        mThumbnailsHidden = hidden;
        refreshThumbnails();
        return this;
    }

    /**
     * Zoom here is only the double-tap 2x toggle on each page image. The library's zoomable pages
     * can also be scaled by pinching, which this stub does not support.
     */
    public ScrollGalleryView setZoom(boolean zoom) {
        mZoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        mMedia.addAll(infos);
        mPager.getAdapter().notifyDataSetChanged();
        refreshThumbnails();
        return this;
    }

    /** Thumbnails are built (and their images loaded) only while they are shown. */
    private void refreshThumbnails() {
        mThumbnails.removeAllViews();
        mThumbnailScroll.setVisibility(mThumbnailsHidden ? GONE : VISIBLE);
        if (mThumbnailsHidden) return;
        for (int i = 0; i < mMedia.size(); i++) {
            final int position = i;
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mThumbnails.addView(thumbnail, new LayoutParams(mThumbnailSize, mThumbnailSize));
            mMedia.get(i).getLoader().loadThumbnail(getContext(), thumbnail);
        }
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            final GestureDetector zoomDetector = new GestureDetector(container.getContext(),
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent e) {
                            return true;
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            float scale = image.getScaleX() > 1f ? 1f : 2f;
                            image.setScaleX(scale);
                            image.setScaleY(scale);
                            return true;
                        }
                    });
            image.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mZoom && zoomDetector.onTouchEvent(event);
                }
            });
            container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mMedia.get(position).getLoader().loadMedia(container.getContext(), image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
