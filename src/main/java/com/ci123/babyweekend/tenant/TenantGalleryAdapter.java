/*
 * Binds TenantMedia items into square cells of the two-column gallery grid. Each bind sets the
 * cell's top margin by row and sizes the image and mask to a square from the screen width. It then
 * loads the picture itself or the video thumbnail with a placeholder. The play icon shows only for
 * videos, and clicks on the image go to the activity's item-child listener.
 */
package com.ci123.babyweekend.tenant;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import java.util.List;

public class TenantGalleryAdapter extends BaseQuickAdapter<TenantMedia, TenantGalleryAdapter.ViewHolder> {

    private Activity activity;
    private  RequestOptions options;

    TenantGalleryAdapter(@Nullable List<TenantMedia> data, Activity activity) {
        super(R.layout.cell_tenant_gallery, data);
        this.activity = activity;
        options = new RequestOptions();
        // The placeholder drawable shows while Glide loads each image.
        options = options.placeholder(R.drawable.head_default);
    }

    @Override
    protected void convert(@NonNull ViewHolder helper, TenantMedia item) {
        helper.onBind(item);
        // Registering rc_content makes a tap on the image reach the activity's
        // OnItemChildClickListener with this item's position.
        helper.addOnClickListener(R.id.rc_content);
    }

    public class ViewHolder extends BaseViewHolder {

        RCImageView rcContent;
        TextView tvInfo;
        View mask;
        ImageView imgPlay;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void onBind(TenantMedia media) {

            // The views are looked up again on every bind rather than stored at construction.
            rcContent = itemView.findViewById(R.id.rc_content);
            tvInfo = itemView.findViewById(R.id.text_info);
            mask = itemView.findViewById(R.id.mask);
            imgPlay = itemView.findViewById(R.id.img_play);
            mask.setVisibility(View.GONE);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            // first row gets a larger top margin
            int position = getAdapterPosition();
            // In the two-column grid positions 0 and 1 form the first row, which gets a 20 dp top
            // margin; later rows get 10 dp.
            if (position < 2) {
                params.topMargin = DensityUtils.dp2px(activity, 20);
            } else {
                params.topMargin = DensityUtils.dp2px(activity, 10);
            }
            itemView.setLayoutParams(params);

            FrameLayout.LayoutParams rcParams = (FrameLayout.LayoutParams) rcContent.getLayoutParams();
            FrameLayout.LayoutParams maskParams = (FrameLayout.LayoutParams) mask.getLayoutParams();
            int screenWidth = DeviceUtils.getScreenWidth(activity);
            // Half of the width left after 45 dp of spacing; e.g. 1080 px wide at density 3 gives
            // (1080 - 135) / 2 = 472 px.
            int imageWidth = (screenWidth - DensityUtils.dp2px(activity, 45)) / 2;
            maskParams.height = imageWidth;
            maskParams.width = imageWidth;
            rcParams.height = imageWidth;
            rcParams.width = imageWidth;
            rcContent.setLayoutParams(rcParams);
            mask.setLayoutParams(maskParams);

            FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) imgPlay.getLayoutParams();
            // The play icon is a centred square a third of the image side, e.g. 472 / 3 = 157 px.
            playParams.width = playParams.height = imageWidth / 3;
            playParams.gravity = Gravity.CENTER;
            imgPlay.setLayoutParams(playParams);

            if (media != null) {

                // Pictures load their source URL; videos load their thumbnail, and only they show
                // the play icon.
                if (media.isPicOrVideo()) {
                    Glide.with(MyApplication.context).load(media.getSrc()).apply(options).into(rcContent);
                } else {
                    Glide.with(MyApplication.context).load(media.getThumb()).apply(options).into(rcContent);
                }

                enablePlayView(!media.isPicOrVideo());


            }

        }

        void enablePlayView(boolean enable) {
            imgPlay.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }


}
