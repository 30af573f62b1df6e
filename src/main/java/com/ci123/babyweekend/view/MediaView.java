/*
 * A compound FrameLayout that inflates cell_media into itself and hands its parts to callers
 * through getters. Those parts are a round-cornered thumbnail, a second image view added in code,
 * a "+N" label, play and clear buttons, and a loading mask with a progress bar and text. init
 * configures the thumbnail and inserts the second image view beside it. setRcImageSize keeps the
 * two image views the same size, so either can fill the same box.
 */
package com.ci123.babyweekend.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.RCImageView;
import com.ci123.babyweekend.util.DensityUtils;

public class MediaView extends FrameLayout {

    private RCImageView rcImageView;
    private ImageView animatedImageView;
    private TextView tvRCInfo;

    private ImageView playButton;
    private ImageView clearViewButton;

    private LinearLayout mask;
    private ProgressBar progressBar;
    private TextView tvMaskInfo;

    public MediaView(@NonNull Context context) {
        this(context, null, 0);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        // attachToRoot is true, so the returned view is this layout, and the lookups below search
        // its inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_media, this, true);
        rcImageView = view.findViewById(R.id.cell_thumbnail);
        // Round corners of radius 10dp with centre crop, set once here rather than by callers.
        rcImageView.setType(RCImageView.TYPE_ROUND_CORNER);
        rcImageView.setBorderRadius(DensityUtils.dp2px(context, 10));
        rcImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A plain ImageView for pictures that Glide loads with its own transforms (animated WebP/GIF
        // included). It shares the thumbnail's parent and sits just above it, so the play button,
        // "+N" label and mask still draw on top. It starts GONE; callers hide the thumbnail and
        // show this one instead.
        animatedImageView = new ImageView(context);
        animatedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animatedImageView.setVisibility(View.GONE);
        // Only the width and height of the thumbnail's params are copied, so any margins or
        // gravity it has in the layout do not carry over.
        ViewGroup thumbnailParent = (ViewGroup) rcImageView.getParent();
        ViewGroup.LayoutParams thumbnailParams = rcImageView.getLayoutParams();
        thumbnailParent.addView(animatedImageView, thumbnailParent.indexOfChild(rcImageView) + 1,
                new FrameLayout.LayoutParams(thumbnailParams.width, thumbnailParams.height));
        tvRCInfo = view.findViewById(R.id.text_num_more);
        playButton = view.findViewById(R.id.play_button);
        clearViewButton = view.findViewById(R.id.clear_view);

        mask = view.findViewById(R.id.ll_mask);
        progressBar = view.findViewById(R.id.loading_progress_bar);
        tvMaskInfo = view.findViewById(R.id.text_loading);
    }

    public RCImageView getRCImageView() {
        return rcImageView;
    }

    public ImageView getAnimatedImageView() {
        return animatedImageView;
    }

    public TextView getTvRCInfo() {
        return tvRCInfo;
    }

    public ImageView getPlayButton() {
        return playButton;
    }

    public ImageView getClearViewButton() {
        return clearViewButton;
    }

    public LinearLayout getMask() {
        return mask;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getTvMaskInfo() {
        return tvMaskInfo;
    }

    /**
     * Gives each image view its own new params of the same size. These replace the old params
     * entirely, dropping any margins or gravity from the layout.
     */
    public void setRcImageSize(int width, int height){
        LayoutParams params = new LayoutParams(width, height);
        rcImageView.setLayoutParams(params);
        animatedImageView.setLayoutParams(new LayoutParams(width, height));
    }

    /**
     * Replaces the label's params the same way, so any layout margins and gravity are lost.
     */
    public void setRCInfoTextSize(int width, int height){
        LayoutParams params = new LayoutParams(width, height);
        tvRCInfo.setLayoutParams(params);
    }

    public void setNumber(int number){
        // Prefixes a plus sign to the number as given: 3 shows +3 and -2 shows +-2.
        tvRCInfo.setText(new StringBuilder("+").append(number));
    }
}
