// Stand-in for com.youth.banner.Banner: a looping ViewPager banner. Pages are 0..n+1: page 0 copies the last image,
// pages 1..n are the images, page n+1 copies the first; listeners get these raw positions.
package com.youth.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerClickListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ViewPager pager;
    private List<?> images = new ArrayList<>();
    private ImageLoader loader;
    private OnBannerClickListener clickListener;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * autoPlay starts false, so this banner only scrolls by itself after isAutoPlay(true), while
     * youth Banner auto-plays by default.
     */
    private boolean autoPlay;
    private int delayTime = 2000;

    /**
     * Touching the pager does not pause this timer, unlike youth Banner, which stops auto-play on
     * touch-down and restarts it on release.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int n = images.size();
            if (n < 2) return;
            int cur = pager.getCurrentItem();
            if (cur > n) {
                pager.setCurrentItem(1, false);
                cur = 1;
            }
            pager.setCurrentItem(cur + 1, true);
            postDelayed(this, delayTime);
        }
    };

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                int n = images.size();
                if (state != ViewPager.SCROLL_STATE_IDLE || n == 0) return;
                int cur = pager.getCurrentItem();
                if (cur == 0) pager.setCurrentItem(n, false);
                else if (cur == n + 1) pager.setCurrentItem(1, false);
            }
        });
    }

    public ViewPager getViewPager() {
        return pager;
    }

    public Banner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        if (pageListener != null) pager.removeOnPageChangeListener(pageListener);
        pageListener = listener;
        pager.addOnPageChangeListener(listener);
        return this;
    }

    public Banner setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
        return this;
    }

    // The app draws its own dot row, so the built-in indicator style and gravity draw nothing here.
    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.loader = loader;
        return this;
    }

    public Banner start() {
        removeCallbacks(next);
        final List<View> views = new ArrayList<>();
        int n = images.size();
        for (int i = 0; n > 0 && i < n + 2; i++) {
            ImageView iv = loader.createImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final int position = i;
            iv.setOnClickListener(v -> {
                if (clickListener != null) clickListener.OnBannerClick(position);
            });
            loader.displayImage(getContext(), images.get((i + n - 1) % n), iv);
            views.add(iv);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return views.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(views.get(position));
                return views.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (n > 0) pager.setCurrentItem(1, false);
        if (autoPlay) postDelayed(next, delayTime);
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(next);
        if (autoPlay) postDelayed(next, delayTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
