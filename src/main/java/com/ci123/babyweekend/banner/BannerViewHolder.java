/*
 * Binds one JSON banner entry to a single image per carousel page. The image URL comes from the
 * entry's "pic" value; when that is empty, a URI for a bundled drawable is used instead. The image
 * is loaded through ImageInjector with a placeholder and a center-crop, rounded-corner transform.
 */
package com.ci123.babyweekend.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.Transformation;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.glide.GlideAction;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.zhpan.bannerview.holder.ViewHolder;

import org.json.JSONObject;

public class BannerViewHolder implements ViewHolder<JSONObject> {
    /**
     * Built once per holder with a 10 dp corner radius converted to pixels through the application
     * context, then reused on every bind.
     */
    private Transformation<Bitmap> bitmapTransformation = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(MyApplication.context, 10));
    private Activity activity;

    BannerViewHolder(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBind(View v, JSONObject object, int position, int pageSize) {
        ImageView imageView = v.findViewById(R.id.img_banner_item);
        String url = object.optString("pic");
        String path1 = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.drawable.ali).toString();

        // The tag joins a fixed label with the canonical class name of the context that owns the
        // page view.
        ImageInjector.with(MyApplication.context)
                .tag("轮播图" + "@" + v.getContext().getClass().getCanonicalName())
                .load(TextUtils.isEmpty(url) ? path1 : url)
                .placeholder(R.drawable.banner)
                .optional(new GlideAction() {
                    @Override
                    public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> builder) {
                        return builder.transform(bitmapTransformation);
                    }
                }).into(imageView);
    }

    @Override
    public int getLayoutId() {
        // The banner library inflates this layout for each page, and onBind expects it to contain
        // img_banner_item.
        return R.layout.item_home_banner;
    }
}
