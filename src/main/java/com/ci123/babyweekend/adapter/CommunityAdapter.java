/*
 * Shows community posts as cards, each built from a JSON object: text, author name with a round
 * avatar, a like count with an on or off icon, and a post picture whose view height is scaled from
 * the reported picture size. The picture width is computed once in the constructor from the screen
 * width and reused for every bind. Taps on the card and on the like count go to
 * OnRecyclerViewClick with the position. After a like changes, changeItem swaps in the new object
 * and rebinds only that row.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommunityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    private Context context;
    private LayoutInflater inflater;
    private OnRecyclerViewClick listener;
    private List<JSONObject> dataList = new ArrayList<>();
    /**
     * rOptions crops the avatar to a circle and dtOptions cross-fades each loaded image. Both are
     * built once and shared by all binds.
     */
    private RequestOptions rOptions;
    private DrawableTransitionOptions dtOptions;
    private int imgW = 0;

    public CommunityAdapter(Context context, OnRecyclerViewClick listener, List<JSONObject> dataList) {
        this.context = context;
        this.listener = listener;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
        rOptions = RequestOptions
                .circleCropTransform();
        dtOptions = DrawableTransitionOptions
                .withCrossFade();
        // Half of the screen width less 30dp. Example: on a 1080 px screen where 30dp is 90 px,
        // this gives (1080 - 90) / 2 = 495 px.
        imgW = (DeviceUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 30)) / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // getItemViewType only ever returns TYPE_NORMAL, so this branch runs for every holder.
        if (viewType == TYPE_NORMAL){
            View view = inflater.inflate(R.layout.community_item, parent, false);
            holder = new NormalViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NormalViewHolder){
            final JSONObject object = dataList.get(position);

            NormalViewHolder normalHolder = (NormalViewHolder) holder;

            int picWidth;
            int picHeight;
            int finalHeight;

            normalHolder.postTitle.setText(object.optString("content"));
            normalHolder.userName.setText(object.optString("nickname"));
            normalHolder.likeNum.setText(object.optString("up_num"));

            Drawable drawable;
            // An is_up of 1 selects the on icon with red text. Any other value, including a
            // missing key (optInt gives 0), selects the off state.
            if (object.optInt("is_up") == 1) {
                drawable = context.getResources().getDrawable(R.drawable.community_list_zan_on);
                normalHolder.likeNum.setTextColor(Color.parseColor("#fe313e"));
            } else {
                drawable = context.getResources().getDrawable(R.drawable.community_list_zan_off);
                normalHolder.likeNum.setTextColor(Color.parseColor("#2c2d2e"));
            }
            normalHolder.likeNum.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            Glide.with(context)
                    .load(object.optString("avatar"))
                    .apply(rOptions)
                    .transition(dtOptions)
                    .into(normalHolder.userImg);

            picWidth = object.optInt("pic_w");
            picHeight = object.optInt("pic_h");

            // The height follows the picture's aspect ratio at width imgW, capped at 1.33 × imgW.
            // Example: imgW 495 and an 800×1200 picture give 495 * 1200 / 800 = 742, which is
            // above 658.35, so the height becomes 658. The int multiplication runs before the
            // division. If either size is 0 or missing, the view's current layout height is left
            // as it is.
            if (picWidth > 0 && picHeight > 0) {
                finalHeight = imgW * picHeight / picWidth;
                if (finalHeight > imgW * 1.33) {
                    finalHeight = (int) (imgW * 1.33);
                }
                normalHolder.postImg.getLayoutParams().height = finalHeight;
            }

            Glide.with(context)
                    .load(object.optString("pic"))
                    .transition(dtOptions)
                    .into(normalHolder.postImg);

            normalHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position);
                }
            });

            normalHolder.likeNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLikeClick(position);
                }
            });

        }
    }

    /**
     * Replaces the object at position and rebinds only that row. position must lie within
     * 0..size-1, or List.remove throws IndexOutOfBoundsException.
     */
    public void changeItem(int position, JSONObject item) {
        dataList.remove(position);
        dataList.add(position, item);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public int getItemViewType(final int position) {
        return TYPE_NORMAL;
    }

    class NormalViewHolder extends RecyclerView.ViewHolder {

        ImageView postImg;
        ImageView userImg;
        TextView postTitle;
        TextView userName;
        TextView likeNum;
        View item;

        public NormalViewHolder(View itemView) {
            super(itemView);
            item = itemView;
            postImg = (ImageView) itemView.findViewById(R.id.post_img);
            userImg = (ImageView) itemView.findViewById(R.id.user_img);
            postTitle = (TextView) itemView.findViewById(R.id.post_title);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            likeNum = (TextView) itemView.findViewById(R.id.like_num);
        }

    }

    /**
     * Both methods receive the adapter position that was captured when the row was bound.
     */
    public interface OnRecyclerViewClick {
        void onItemClick(int position);
        void onLikeClick(int position);
    }
}
