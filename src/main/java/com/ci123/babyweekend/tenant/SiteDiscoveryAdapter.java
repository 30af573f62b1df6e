/*
 * Binds SiteDiscovery items into square gallery cells for a two-column RecyclerView. The
 * constructor computes the cell side once from the screen width and prepares a rounded-corner
 * transform, its WebP wrapper and a placeholder option, which every bind reuses. For each item,
 * onBind sizes the thumbnail and mask, loads the picture with Glide, shows the play icon for WebP
 * pictures, and shows the title with its mask only when a title exists. Click listeners are
 * registered on the thumbnail and the play icon for the adapter's child-click callback.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import java.util.List;

public class SiteDiscoveryAdapter extends BaseQuickAdapter<SiteDiscovery, SiteDiscoveryAdapter.ViewHolder> {

    private Activity activity;
    private Transformation<Bitmap> roundedCorners;
    private WebpDrawableTransformation webpDrawableTransformation;
    private RequestOptions options;
    private List<TenantMedia> data;
    private int viewSize;

    SiteDiscoveryAdapter(@Nullable List<SiteDiscovery> data, Activity activity) {
        super(R.layout.cell_tenant_gallery, data);
        this.activity = activity;
        // Two cells share the screen width minus 45dp of margins and gaps. For example, on a
        // 1080px-wide screen where 45dp converts to 135px, each cell is (1080 - 135) / 2 = 472px
        // square.
        viewSize = (DeviceUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 45))/2;
        roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(activity, 10));
        // Wraps the same rounded-corner transform so it also applies to WebpDrawable results,
        // which a plain Bitmap transformation does not reach.
        webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);
        options = new RequestOptions();
        // RequestOptions is immutable-style, so the placeholder result must be assigned back.
        options = options.placeholder(R.drawable.head_default);
    }

    @Override
    protected void convert(@NonNull ViewHolder helper, SiteDiscovery item) {
        helper.onBind(item);
        // Registering these ids lets the BaseQuickAdapter child-click listener tell thumbnail taps
        // from play-icon taps.
        helper.addOnClickListener(R.id.img_thumbnail);
        helper.addOnClickListener(R.id.img_play);
    }

    public class ViewHolder extends BaseViewHolder {
        RCImageView rcContent;
        ImageView content;
        TextView tvInfo;
        ImageView imgPlay;
        View mask;

        public ViewHolder(@NonNull View view) {
            super(view);
        }

        void onBind(SiteDiscovery item) {
            // Views are looked up again on every bind, and the fields hold the latest ones for
            // enablePlayView.
            rcContent = itemView.findViewById(R.id.rc_content);
            content = itemView.findViewById(R.id.img_thumbnail);
            tvInfo = itemView.findViewById(R.id.text_info);
            mask = itemView.findViewById(R.id.mask);
            imgPlay = itemView.findViewById(R.id.img_play);

            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // Positions 0 and 1 form the first row of the two-column grid and get a 20dp top
            // margin; every later cell gets 10dp.
            if (getAdapterPosition() < 2) {
                lp.topMargin = DensityUtils.dp2px(activity, 20);
            } else {
                lp.topMargin = DensityUtils.dp2px(activity, 10);
            }
            itemView.setLayoutParams(lp);
            // The rounded RCImageView is always hidden, and the plain ImageView shows the
            // thumbnail.
            rcContent.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getLayoutParams();
            FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) mask.getLayoutParams();
            // The chained assignment sets the thumbnail's width and height and the mask's height
            // all to viewSize; the next line sets the mask's width as well, so both views are
            // viewSize squares.
            maskParams.height = params.height = params.width = viewSize;
            maskParams.width = params.width;
            content.setLayoutParams(params);
            mask.setLayoutParams(maskParams);
            if(item!=null){
                String contentUrl = item.getPic();
                // The choice rests only on the URL suffix: a URL ending in "webp" takes the WebP
                // transform path and shows the play icon, and anything else gets the bitmap
                // transform and hides it.
                if (contentUrl.endsWith("webp")) {
                    // The application context is used, so the request is not tied to the
                    // activity's lifecycle.
                    Glide.with(MyApplication.context).load(contentUrl)
                            .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                            .apply(options)
                            .into(content);
                    enablePlayView(true);
                } else {
                    Glide.with(MyApplication.context).load(contentUrl)
                            .optionalTransform(roundedCorners)
                            .apply(options)
                            .into(content);
                    enablePlayView(false);
                }
                String title = item.getTitle();
                // The mask is shown and hidden together with the title, so it appears only behind
                // text.
                if (!TextUtils.isEmpty(title)) {
                    tvInfo.setText(title);
                    tvInfo.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    tvInfo.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                }
            }

        }

        void enablePlayView(boolean status) {
            imgPlay.setVisibility(status ? View.VISIBLE : View.GONE);
        }

    }
}
