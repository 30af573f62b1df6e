/*
 * A horizontal RecyclerView adapter for a store's media strip, where each string is either an
 * image URL or a JSON object describing a video. onBindViewHolder hands each position to
 * VH.onBind, which sizes a square cell from the screen width, loads the image or video cover with
 * Glide, sets the end margins and wires the tap handlers. A tap on an image opens
 * ImageShowActivity with that single path, and a tap on a video opens VideoPlayer. Taps on the row
 * root and on the last cell's "swipe to see more" view go to the listener set through
 * setOnClickListener, so it must be set before binding for the swipe view to respond.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ci123.babyweekend.ImageShowActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.MyUtils;
import com.ci123.babyweekend.util.RadiusCardView;
import com.ci123.babyweekend.video.VideoPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is itself the click listener for every inflated row root and passes clicks on to
 * onClickListener.
 */
public class StoreImagesAdapter extends RecyclerView.Adapter<StoreImagesAdapter.VH> implements View.OnClickListener {
    private List<String> imgList;
    /**
     * Holds only the most recently inflated cell.
     */
    private View root;
    private Activity activity;
    private JSONArray mediaArr;
    private Boolean hasVideo;
    private OnClickListener onClickListener;
    /**
     * The square side in pixels, written on each bind and read in Glide's resource callback. It is
     * shared by all holders, which works because every cell gets the same size.
     */
    private int picSize = 0;

    /**
     * Lets callers hand in an ordinary click listener under the adapter's own type.
     */
    public interface OnClickListener extends View.OnClickListener {
    }

    public StoreImagesAdapter(List<String> imgList, Activity activity) {

        this.imgList = imgList;
        this.activity = activity;
    }

    /**
     * Inflates a cell without attaching it and routes taps on its root to onClick.
     */
    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_store_img, viewGroup, false);
        // Rows reach onClickListener through the adapter's onClick, so setting the listener later
        // still takes effect for them.
        root.setOnClickListener(this);
        final VH holder = new VH(root);
        return holder;
    }

    /**
     * Also read by onBind for the swipe view, so a listener set after a cell is bound doesn't
     * reach that cell's swipe view.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int i) {
        vh.onBind(imgList, i);
    }

    @Override
    public int getItemCount() {
        return imgList.size();
    }


    /**
     * Does nothing while no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }

    /**
     * Child views are looked up again on each bind rather than once in the constructor.
     */
    class VH extends RecyclerView.ViewHolder {
        ImageView imgCell;
        RadiusCardView imgCellBox;
        LinearLayout swipe_to_see_more;
        private ImageView iconPlay;

        VH(@NonNull View itemView) {
            super(itemView);

        }

        /**
         * Reused for every image tap to build the one-element path list passed to
         * ImageShowActivity.
         */
        ArrayList<String> arrayList = new ArrayList<>();

        /**
         * Binds one entry. A string with no "type" substring counts as an image URL; any other
         * string is parsed as JSON, and only type 2 is shown as a video cover with the play icon.
         */
        private void onBind(final List<String> imgList, final int position) {
            imgCell = itemView.findViewById(R.id.img_cell);
            imgCellBox = itemView.findViewById(R.id.img_cell_box);
            iconPlay = itemView.findViewById(R.id.icon_play);
            swipe_to_see_more = itemView.findViewById(R.id.swipe_to_see_more);

            // Rounds all four corners of the card with a radius of 5.
            imgCellBox.setRadiu(activity, 5, 5, 5, 5);


            int marginLeftPx = DensityUtils.dp2px(activity, 15);
            int marginRightPx = DensityUtils.dp2px(activity, 10);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgCell.getLayoutParams();
            LinearLayout.LayoutParams boxLayoutParams = (LinearLayout.LayoutParams) imgCellBox.getLayoutParams();
            RecyclerView.LayoutParams vhParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            // The side is (screen width − 25dp) / 2.5. 25dp is the 15dp first-item margin plus the
            // 10dp last-item margin. For example, 1080px at density 3 gives (1080 − 75) / 2.5 =
            // 402px, so about two and a half cells show at once.
            double screenW = Double.parseDouble(MyUtils.getWidth(activity) - DensityUtils.dp2px(activity, 25) + "");
            int a = (int) (screenW / Double.parseDouble("2.5"));
            boxLayoutParams.height = a;
            boxLayoutParams.width = a;
            layoutParams.height = a;
            layoutParams.width = a;

            picSize = layoutParams.width;

            // Only the last cell shows the swipe hint.
            if (position == imgList.size() - 1) {
                swipe_to_see_more.setVisibility(View.VISIBLE);
            } else {
                swipe_to_see_more.setVisibility(View.GONE);
            }

            LogUtils.d("StoreImagesAdapter", "imgList.get(position)-->" + imgList.get(position));
                try {
                    String str = imgList.get(position);
                    LogUtils.d("StoreImagesAdapter", "str-->" + str);

                    //处理视频或图片显示
                    if (str.indexOf("type") == -1) {//图片
                        // Glide is started only while the activity is not destroyed, and the play
                        // icon is hidden because a recycled cell may have shown a video.
                        if (!MyUtils.isDestroy(activity)) {
                            iconPlay.setVisibility(View.GONE);
                            Glide.with(activity)
                                    .load(str)
                                    .placeholder(R.drawable.head_default)
                                    .addListener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            // Scales the image so its shorter side fills the
                                            // square and the longer side runs past it. For a 402px
                                            // square, an 800×400 image becomes 804×402 and a
                                            // 400×800 image becomes 402×804. Returning false lets
                                            // Glide still set the drawable.
                                            double picWidth = picSize;
                                            double picHeight = picSize;
                                            double picOwnWidth = Double.parseDouble(resource.getIntrinsicWidth() + "");
                                            double picOwnHeight = Double.parseDouble(resource.getIntrinsicHeight() + "");

                                            if ((picWidth / picHeight) >= (picOwnWidth / picOwnHeight)) {
                                                imgCell.getLayoutParams().height = (int) (picWidth * picOwnHeight / picOwnWidth);
                                                imgCell.getLayoutParams().width = picSize;
                                            }
                                            // A strict less-than, so exactly one of the two
                                            // branches applies to any aspect ratio.
                                            if ((picWidth / picHeight) < (picOwnWidth / picOwnHeight)) {
                                                imgCell.getLayoutParams().width = (int) (picOwnWidth * picHeight / picOwnHeight);
                                                imgCell.getLayoutParams().height = picSize;
                                            }
                                            return false;
                                        }
                                    })
                                    .into(imgCell);
                        }

                    } else if (str.indexOf("type") != -1) {//视频
                        // A string containing "type" that isn't valid JSON throws JSONException,
                        // which is caught below and leaves the cell unchanged. JSON whose type is
                        // not 2 also leaves the cell as it was.
                        if (!MyUtils.isDestroy(activity)) {
                            JSONObject jsStr = new JSONObject(str);
                            if (jsStr.optInt("type") == 2) {
                                if (!MyUtils.isDestroy(activity)) {
                                    iconPlay.setVisibility(View.VISIBLE);
                                    JSONObject videoObj = jsStr.optJSONObject("video");
                                    Glide.with(activity).load(videoObj.optString("pic")).placeholder(R.drawable.head_default).into(imgCell);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The first item gets a 15dp left margin and the last a 10dp right margin. With a
                // single item only the left margin applies, because the position-0 branch is
                // checked first.
                if (position == 0) {
                    vhParams.setMargins(marginLeftPx, 0, 0, 0);
                } else if (position == imgList.size() - 1) {
                    vhParams.setMargins(0, 0, marginRightPx, 0);
                } else {
                    vhParams.setMargins(0, 0, 0, 0);
                }

                // The item is read again from imgList when tapped, so the branch repeats the
                // image/video test used for display.
                imgCellBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //图片与视频单独处理
                        if (imgList.get(position).indexOf("type") == -1) {//图片
                            // The list is cleared so each tap sends just this item, at position 0
                            // with type 4.
                            arrayList.clear();
                            arrayList.add(imgList.get(position));
                            Intent intent = new Intent(activity, ImageShowActivity.class);
                            intent.putExtra("position", 0);
                            intent.putStringArrayListExtra("pathList", arrayList);
                            intent.putExtra("type", 4);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                        } else {
                            try {
                                // For a type-2 entry, the video object's url, v_width and v_height
                                // are passed to VideoPlayer as strings.
                                JSONObject jsStr = new JSONObject(imgList.get(position));
                                if (jsStr.optInt("type") == 2) {
                                    if (!MyUtils.isDestroy(activity)) {
                                        JSONObject videoObj = jsStr.optJSONObject("video");//视频
                                        Intent intent = new Intent(activity, VideoPlayer.class);
                                        intent.putExtra("key_video_source", videoObj.optString("url"));
                                        intent.putExtra("key_video_width", videoObj.optString("v_width"));
                                        intent.putExtra("key_video_height", videoObj.optString("v_height"));
                                        activity.startActivity(intent);
                                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


                // Reads onClickListener as it is at bind time, and may pass null if no listener
                // has been set yet.
                swipe_to_see_more.setOnClickListener(onClickListener);
            }

    }
}
