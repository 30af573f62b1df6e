/* Stand-in for BannerViewPager 2.x (com.zhpan.bannerview, zhpanvip's library; not served by any
   registry): a RelativeLayout holding an androidx ViewPager and a row of indicator dots. create(list)
   makes one page per item: a holder from the HolderCreator, its getLayoutId() inflated, then
   onBind(itemView, item, position, size). A click on a page calls OnPageClickListener.onPageClick with
   the item's position; with auto play on, startLoop() turns the pages every interval ms, wrapping to
   the first after the last. The setters chain. */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T, VH extends ViewHolder<T>> extends RelativeLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager viewPager;
    private final IndicatorView indicatorView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private HolderCreator<VH> holderCreator;
    private OnPageClickListener onPageClickListener;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private boolean autoPlay = true;
    private int interval = 3000;
    private int scrollDuration = 800;
    private boolean looping;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            int count = data.size();
            if (count > 1) {
                // From the last page the index wraps to 0 with a smooth scroll, so this stub
                // slides back across every page. The library, with looping on, keeps moving
                // forward onto the first item instead.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, interval);
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorView = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(indicatorView, lp);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrent(position);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        this.holderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /** Stored only: the pages turn at the ViewPager's own smooth-scroll speed. */
    public BannerViewPager<T, VH> setScrollDuration(int scrollDuration) {
        this.scrollDuration = scrollDuration;
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        indicatorView.normalRadius = normalRadius;
        indicatorView.checkedRadius = checkedRadius;
        indicatorView.requestLayout();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSliderGap(int gap) {
        indicatorView.gap = gap;
        indicatorView.requestLayout();
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        indicatorView.setVisibility(visibility);
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener listener) {
        this.onPageClickListener = listener;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.onPageChangeListener = listener;
        return this;
    }

    /** Shows the items, one page each, from the first; starts turning them when auto play is on. */
    public void create(List<T> list) {
        stopLoop();
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        viewPager.setAdapter(new BannerAdapter());
        indicatorView.setCount(data.size());
        indicatorView.setCurrent(0);
        startLoop();
    }

    public void startLoop() {
        if (autoPlay && !looping && data.size() > 1) {
            looping = true;
            handler.postDelayed(loopRunnable, interval);
        }
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopRunnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            VH holder = holderCreator.createViewHolder();
            View itemView = LayoutInflater.from(container.getContext())
                    .inflate(holder.getLayoutId(), container, false);
            holder.onBind(itemView, data.get(position), position, data.size());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onPageClickListener != null) {
                        onPageClickListener.onPageClick(position);
                    }
                }
            });
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }

    /** The row of dots under the pages; the current page's dot is white. */
    private static class IndicatorView extends View {
        int normalRadius;
        int checkedRadius;
        int gap;
        private int count;
        private int current;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            normalRadius = (int) (4 * density);
            checkedRadius = (int) (4 * density);
            gap = (int) (8 * density);
        }

        void setCount(int count) {
            this.count = count;
            requestLayout();
            invalidate();
        }

        void setCurrent(int current) {
            this.current = current;
            invalidate();
        }

        private int diameter() {
            return 2 * Math.max(normalRadius, checkedRadius);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = count <= 1 ? 0 : count * diameter() + (count - 1) * gap;
            setMeasuredDimension(width, count <= 1 ? 0 : diameter());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int d = diameter();
            for (int i = 0; i < count; i++) {
                float cx = i * (d + gap) + d / 2f;
                paint.setColor(i == current ? Color.WHITE : Color.parseColor("#88FFFFFF"));
                canvas.drawCircle(cx, d / 2f, i == current ? checkedRadius : normalRadius, paint);
            }
        }
    }
}
