/*
 * Shows the photos and videos picked for a post in a RecyclerView, choosing a photo or video row
 * layout for each item from its MIME type. Every row's height is a quarter of the screen width
 * less 20dp. Each bound row loads its path with Glide and reports taps, with their position, to
 * the OnRecyclerItemClick listener. The list passed in is kept and returned by getDataList, so the
 * caller and the adapter share it; changeItem swaps one entry in place.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.interfaces.OnRecyclerItemClick;
import com.ci123.babyweekend.localmedia.LocalMediaWrapper;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PostImgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private OnRecyclerItemClick listener;
    private List<LocalMedia> dataList = new ArrayList<>();
    private int imgW = 0;

    public PostImgAdapter(Context context, OnRecyclerItemClick listener, List<LocalMedia> list) {
        this.context = context;
        this.listener = listener;
        this.dataList = list;
        inflater =  LayoutInflater.from(context);

        // Example: a 1080px screen where 20dp is 60px gives (1080 - 60) / 4 = 255px per row
        // height.
        imgW = (DeviceUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 20))/4;
    }

    private static final int TYPE_PHOTO = 1;
    private static final int TYPE_VIDEO = 2;
    @Override
    public int getItemViewType(int position) {
        LocalMedia media = dataList.get(position);
        LogUtils.d("getItemViewType", "model-->" + media.getMimeType());
        // Only the exact type video/mp4 gets the video layout; any other MIME type, including
        // other video types, is shown with the photo layout.
        if(media.getMimeType().equals("video/mp4")) {
            return TYPE_VIDEO;
        } else {
            return TYPE_PHOTO;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == TYPE_PHOTO) {
            View view = inflater.inflate(R.layout.post_img_item, parent, false);
            holder = new PhotoViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.post_video_item, parent, false);
            holder = new VideoViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // The wrapper supplies the step value that drives the video overlay below; the photo
        // branch uses only the path.
        LocalMediaWrapper mediaWrapper = new LocalMediaWrapper(dataList.get(position));

        if(holder instanceof PhotoViewHolder) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            Glide.with(context).load(mediaWrapper.unwrap().getPath()).into(photoViewHolder.img);
            photoViewHolder.item.getLayoutParams().height = imgW;
            photoViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        } else {
            VideoViewHolder videoViewHolder = (VideoViewHolder)holder;
            Glide.with(context).load(mediaWrapper.unwrap().getPath()).into(videoViewHolder.show);
            videoViewHolder.item.getLayoutParams().height = imgW;

            // A step of 1 shows the background and progress overlay and hides the play icon; any
            // other step shows only the play icon.
            if(mediaWrapper.getStep() == 1) {
                videoViewHolder.play.setVisibility(View.GONE);
                videoViewHolder.bg.setVisibility(View.VISIBLE);
                videoViewHolder.progress.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.play.setVisibility(View.VISIBLE);
                videoViewHolder.bg.setVisibility(View.GONE);
                videoViewHolder.progress.setVisibility(View.GONE);
            }

            videoViewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView img;
        View item;

        public PhotoViewHolder(View v) {
            super(v);
            item = v;
            img = (ImageView)v.findViewById(R.id.img);
        }
    }

    /**
     * show holds the frame loaded from the media path; bg and progress form the overlay that step
     * toggles.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        ImageView show;
        ImageView play;
        View bg;
        LinearLayout progress;
        View item;

        public VideoViewHolder(View v) {
            super(v);
            item = v;
            bg = v.findViewById(R.id.video_bg);
            show = (ImageView)v.findViewById(R.id.video_show);
            play = (ImageView)v.findViewById(R.id.video_play);
            progress = (LinearLayout)v.findViewById(R.id.video_progress);
        }
    }

    /**
     * Replaces the entry rather than adding one, so the count stays the same and only that row is
     * rebound; an out-of-range position throws from the list.
     */
    public void changeItem(int position, LocalMedia media) {
        dataList.remove(position);
        dataList.add(position, media);
        notifyItemChanged(position);
    }

    /**
     * Returns the same list object the adapter reads, so changes made through it appear once the
     * adapter is notified.
     */
    public List<LocalMedia> getDataList() {
        return this.dataList;
    }
}
