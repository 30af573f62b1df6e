/*
 * Shows nearby places as cards, each a third of the screen wide, followed by one footer cell that
 * reports load-more progress. Data positions bind through ItemViewHolder, which loads a rounded
 * image, title and price and opens a detail screen on tap. The last position is always the footer.
 * The footer holder copies its views into adapter fields, and only after that can setState, driven
 * by the delegate or by stopLoad, change the footer's text, arrow and width.
 */
package com.ci123.babyweekend.home_vicinity;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.StoreDetailActivity;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.home_vicinity.bean.HomeVicinityBean;
import com.ci123.babyweekend.interfaces.RecyclerDelegate;
import com.ci123.babyweekend.tenant.TenantDetailActivity;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;

import java.util.List;

public class HomeVicinityAdapter extends RecyclerView.Adapter<HomeVicinityAdapter.ViewHolder> {

    private static final String TAG = "HomeVicinityAdapter";

    private static final int TYPE_DATA = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * Radius of the image's rounded corners, converted to pixels once in the constructor.
     */
    private static final int CORNERS_IN_DP = 5;
    private static final int FOOTER_WIDTH_IN_DP = 50;

    /**
     * Lengths in milliseconds for the completion state: the footer collapses over 600 ms while its
     * text fades over the first 400 ms.
     */
    private static final int LOAD_MORE_COLLAPSE_DURATION = 600;
    private static final int LOAD_MORE_ALPHA_DURATION = 400;
    private Activity host;
    private List<HomeVicinityBean> data;
    /**
     * Height given to every card image; it is set to the card width when a data view is created,
     * so images come out square.
     */
    private int contentImageHeight;

    private RequestOptions requestOptions;
    private Transformation<Bitmap> imgTransform;
    private int defaultMargin;
    /**
     * Typed as RecyclerDelegate, but it is only set through setDelegate, so it holds a
     * HomeVicinityDelegate.
     */
    private RecyclerDelegate delegate;

    /**
     * Whether the cards overflow the list's width; set on attach and by notifyIfFullHouse each
     * time scrolling stops.
     */
    private boolean fullHouse;
    /**
     * Last footer state applied; setState records it only once the footer views exist.
     */
    private int state;
    /**
     * Footer item view kept from onCreateViewHolder so setState and notifyIfFullHouse can resize
     * or hide it directly; the most recently created footer view wins.
     */
    private View footerView;

    /**
     * Footer text and arrow, filled in by FooterHolder.onBind and null until the footer has been
     * bound.
     */
    private TextView tvState;
    private ImageView imgState;


    public HomeVicinityAdapter(Activity host, List<HomeVicinityBean> data) {
        this.host = host;
        this.data = data;
        // A placeholder drawable shows until each image loads; the rounded-corner transform is
        // built once and shared by every card.
        requestOptions = new RequestOptions().placeholder(R.drawable.head_default);
        imgTransform = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(host, CORNERS_IN_DP));
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer: 3 beans give data at positions 0 to 2 and the
        // footer at 3, and an empty list shows the footer alone.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_DATA;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Takes the delegate's answer only if setDelegate ran before attaching; a delegate not yet
        // bound to a RecyclerView answers false.
        if (delegate != null)
            fullHouse = delegate.isFullRange();
    }

    @Override @NonNull public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        final int layoutID = viewType == TYPE_DATA ? R.layout.item_home_vicinity : R.layout.home_vicinity_footer;
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutID, parent, false);
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        ViewHolder viewHolder;
        if (viewType == TYPE_DATA) {
            // Each card gets a 12dp right margin and a width of (screen - 36dp) / 3, so three
            // cards and their margins fill the screen: at 1080px and 3x density, (1080 - 108) / 3
            // = 324px, and 3 × (324 + 36) = 1080.
            defaultMargin = layoutParams.rightMargin = DensityUtils.dp2px(context, 12);
            layoutParams.width = (DeviceUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 36)) / 3;
            // Shared by all cards; ItemViewHolder.onBind applies it to the image height.
            contentImageHeight = layoutParams.width;
            viewHolder = new ItemViewHolder(itemView);
        } else {
            // The footer has no trailing margin, so it sits flush with the list's end.
            layoutParams.rightMargin = 0;
            footerView = itemView;
            viewHolder = new FooterHolder(itemView);
        }
        itemView.setLayoutParams(layoutParams);
        return viewHolder;
    }

    @Override public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each holder binds itself, so data and footer binding stay in their own classes.
        holder.onBind(position);
    }

    /**
     * A null list gives 0 items, with no footer; any non-null list gets the footer.
     */
    @Override public int getItemCount() {
        // One extra item for the footer.
        return data == null ? 0 : data.size() + 1;
    }

    public void stopLoad(boolean hasMore) {
        // With more data to come the footer returns to its ready hint; otherwise it plays the
        // completion collapse.
        setState(hasMore ? HomeVicinityState.STATE_READY : HomeVicinityState.STATE_LOADING_COMPLETE);
    }

    public void setDelegate(HomeVicinityDelegate delegate) {
        this.delegate = delegate;
    }

    public int getState() {
        return state;
    }

    public void setState(@HomeVicinityStateType int state) {
        // Calls made before the footer has been created and bound are dropped, and state is left
        // unchanged.
        if (footerView == null || tvState == null || imgState == null)
            return;
        this.state = state;
        final RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) footerView.getLayoutParams();
        switch (state) {

            case HomeVicinityState.STATE_READY:// Ready for load more.
                // Ready and loading restore wrap-content width and full text opacity, undoing any
                // collapse left by the completion state.
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                tvState.setText("滑动查看更多");
                tvState.setAlpha(1.0f);
                imgState.setVisibility(View.VISIBLE);
                footerView.setVisibility(View.VISIBLE);
                break;

            case HomeVicinityState.STATE_LOADING:// Loading data.
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                tvState.setText("正在加载");
                tvState.setAlpha(1.0f);
                imgState.setVisibility(View.GONE);
                footerView.setVisibility(View.VISIBLE);
                break;

            case HomeVicinityState.STATE_LOADING_COMPLETE:// Loading end.
                tvState.setText("没有更多数据");
                imgState.setVisibility(View.GONE);
                // Completion fades the text from 1 to 0 and shrinks the footer from a fixed 50dp
                // to 0 at the same time: at 3x density the width runs from 150px to 0 over 600 ms,
                // and the text is transparent after 400 ms.
                final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                alphaAnimator.setDuration(LOAD_MORE_ALPHA_DURATION);
                final ValueAnimator widthAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(host, FOOTER_WIDTH_IN_DP), 0);
                widthAnimator.setDuration(LOAD_MORE_COLLAPSE_DURATION);
                alphaAnimator.addUpdateListener(animation -> tvState.setAlpha((float) animation.getAnimatedValue()));
                widthAnimator.addUpdateListener(animation -> {
                    layoutParams.width = (int) animation.getAnimatedValue();
                    // Setting the layout params again on each frame makes the RecyclerView lay out
                    // the footer at the new width.
                    footerView.setLayoutParams(layoutParams);
                    // Once the width animator stops reporting that it is running, the footer is
                    // hidden so it takes no space.
                    if (!widthAnimator.isRunning())
                        footerView.setVisibility(View.GONE);
                });
                final AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(alphaAnimator, widthAnimator);
                animSet.start();
                break;

        }
    }

    /**
     * Sets the right margin of the last data card, at getItemCount() - 2, only when the delegate
     * reports loading ended, the list uses a LinearLayoutManager and that card has a view on
     * screen; otherwise it only logs.
     */
    private void updateLastItemMarginRight(int rightMargin) {
        if (delegate == null)
            return;
        RecyclerView host = delegate.getHost();
        if (host == null)
            return;
        RecyclerView.LayoutManager manager = host.getLayoutManager();
        if (!(manager instanceof LinearLayoutManager))
            return;
        if (delegate.isLoadMoreEnd()) {
            Log.e(TAG, "end margin " + rightMargin);
            View lastNormalItem = ((LinearLayoutManager) manager).findViewByPosition(getItemCount() - 2);
            if (lastNormalItem == null)
                return;
            ViewGroup.LayoutParams params = lastNormalItem.getLayoutParams();
            RecyclerView.LayoutParams recyclerParams = (RecyclerView.LayoutParams) params;
            recyclerParams.rightMargin = rightMargin;
            lastNormalItem.setLayoutParams(recyclerParams);
        } else {
            LogUtils.e(TAG, "Not end margin " + rightMargin);
        }
    }

    public void startLoadMore() {
        // Clears the delegate's end flag so the next scroll to the end triggers another load.
        if (delegate == null)
            return;
        delegate.loadMoreEnd(false);
    }

    /**
     * The footer shows only when the cards overflow the list width; if every card fits there is
     * nothing to scroll to, and the footer is hidden.
     */
    void notifyIfFullHouse(boolean isFullHouse) {
        this.fullHouse = isFullHouse;
        if (footerView == null)
            return;
        footerView.setVisibility(this.fullHouse ? View.VISIBLE : View.GONE);
    }

    /**
     * Common base, so onBindViewHolder can hand each position to its holder without checking view
     * types.
     */
    abstract class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        abstract void onBind(int position);
    }

    private class FooterHolder extends ViewHolder {

        FooterHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void onBind(int position) {
            // Storing these views in the adapter is what lets setState act; the footer must be
            // bound before any state change takes effect.
            tvState = itemView.findViewById(R.id.text_state);
            imgState = itemView.findViewById(R.id.img_left_arrow);
        }
    }

    private class ItemViewHolder extends ViewHolder {

        ImageView img;
        TextView tvTitle;
        TextView tvPrice;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        void onBind(int position) {
            final HomeVicinityBean bean = data.get(position);
            img = itemView.findViewById(R.id.img);
            tvTitle = itemView.findViewById(R.id.text_title);
            tvPrice = itemView.findViewById(R.id.text_price);
            final ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
            layoutParams.height = contentImageHeight;
            img.setLayoutParams(layoutParams);
            // Loads through the application context with the shared placeholder and rounded-corner
            // transform.
            Glide.with(MyApplication.context).load(bean.getImg()).apply(requestOptions).transform(imgTransform).into(img);
            final String title = bean.getTitle();
            // An empty or null title hides the title view instead of leaving blank space.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            final String price = bean.getPrice();
            if (!TextUtils.isEmpty(price)) {
                tvPrice.setVisibility(View.VISIBLE);
                // Any price other than this literal has its first character drawn at 70% size, so
                // in 16sp text that character shows at 11.2sp; the literal itself is shown
                // unscaled at 14sp.
                if (!price.equals("免费")) {
                    SpannableString price_string = new SpannableString(price);
                    price_string.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tvPrice.setText(price_string);
                    tvPrice.setTextSize(16);
                } else {
                    tvPrice.setTextSize(14);
                    tvPrice.setText(price);
                }
            } else {
                // INVISIBLE rather than GONE keeps the price row's height, so cards stay the same
                // height.
                tvPrice.setVisibility(View.INVISIBLE);
            }
            final String id = bean.getId();
            final String cate = bean.getCate();
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent();
                // cate must be non-null here. Category "7" opens TenantDetailActivity with the id
                // as a String. Any other category opens StoreDetailActivity with the id parsed to
                // int, so the id must be a decimal integer or parseInt throws
                // NumberFormatException.
                if (cate.equals("7")) {
                    intent.setComponent(new ComponentName(host, TenantDetailActivity.class));
                    LogUtils.d("wherewhere", "HomeVicinityAdapter");
                    intent.putExtra("store_id", id);
                } else {
                    intent.setClass(host, StoreDetailActivity.class);
                    intent.putExtra("store_id", Integer.parseInt(id));
                }
                // Both targets get the same origin extra, and the new screen slides in from the
                // right.
                intent.putExtra("order_from", "首页附近推荐");
                host.startActivity(intent);
                host.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            });
        }
    }

}
