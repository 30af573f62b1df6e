/*
 * Lists SNS messages in two row styles chosen by message type. Types 2 and 3 get a full row with
 * avatar, content, an optional quote and an optional related picture and title; every other type
 * gets a system-message row. The view type is the layout resource id itself, so creation inflates
 * it directly. The holder is stored as the row's tag so the adapter-wide click handler can map a
 * tapped view back to its message. Each holder looks up its views and sets its click handling on
 * every bind: rows with a URL open MyBoxActivity, and the others report to the listener given to
 * setOnClickListener.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.model.SNSMessage;
import com.ci123.babyweekend.view.LineViewV2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommunityMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * The caller's list is held as given, not copied, so the caller's changes show after a notify
     * call.
     */
    private List<SNSMessage> messageList;

    private Activity activity;

    @Override
    public int getItemViewType(int position) {
        SNSMessage message = messageList.get(position);
        int type = message.getMsgType();
        // Types 2 and 3 share one layout, and ViewHolder later tells them apart: type 2 shows the
        // like icon, type 3 the reply area.
        if (type == 2 || type == 3) {
            return R.layout.cell_community_message;
        } else {
            return R.layout.item_msg_inner;
        }
    }

    public CommunityMessageAdapter(Activity activity, List<SNSMessage> messageList) {
        this.activity = activity;
        this.messageList = messageList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id returned by getItemViewType, so it can be inflated with no
        // lookup.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // By default a tap goes to this adapter's onClick; onBind may replace this per row.
        itemView.setOnClickListener(this);
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == R.layout.cell_community_message) {
            viewHolder = new ViewHolder(itemView);
        } else {

            viewHolder = new ViewHolderOther(itemView);
        }
        // Read back in onClick to find the holder's current position.
        itemView.setTag(viewHolder);
        return viewHolder;
    }

    //包含系统消息类型 所以这里做个条件
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Checking the holder class picks the bind path; it always matches the layout, because
        // onCreateViewHolder chose the class from the same layout id.
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.onBind(position);
        } else if (holder instanceof ViewHolderOther) {
            ViewHolderOther holderOther = (ViewHolderOther) holder;
            holderOther.onBind(position);
        }

    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Until a listener is set, taps on rows without a URL and taps on the reply area do nothing.
     */
    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's current index, not the index it had when it was
        // bound.
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
        if (listener != null) {
            listener.onMessageClick(messageList.get(holder.getAdapterPosition()));
        }
    }

    public interface OnClickListener {
        void onMessageClick(SNSMessage message);

        /**
         * top is the reply area's y position on screen in pixels, and height is its measured
         * height.
         */
        void onReply(SNSMessage message, int top, int height);
    }

    private OnClickListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleImageView avatar;
        TextView tvNickName;
        ImageView like;
        TextView tvContent;
        TextView tvReplyTitle;
        Guideline guidelineV2;
        LinearLayout relativeInfo;
        LinearLayout llReply;
        ImageView imgReplyPic;
        TextView tvQuote;
        TextView tvDate;
        TextView tvReply;

        private SNSMessage message;

        LineViewV2 divider;

        /**
         * Views are looked up in onBind rather than here, so these fields stay null until the
         * first bind.
         */
        ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void onBind(int position) {
            avatar = itemView.findViewById(R.id.avatar);
            tvNickName = itemView.findViewById(R.id.text_user_nick_name);
            like = itemView.findViewById(R.id.img_like);
            tvContent = itemView.findViewById(R.id.text_content);
            tvReplyTitle = itemView.findViewById(R.id.text_reply_title);
            guidelineV2 = itemView.findViewById(R.id.guide_line_v2);
            relativeInfo = itemView.findViewById(R.id.relative_info);
            llReply = itemView.findViewById(R.id.ll_reply);
            imgReplyPic = itemView.findViewById(R.id.reply_pic);
            tvQuote = itemView.findViewById(R.id.text_quote);
            tvDate = itemView.findViewById(R.id.text_date);
            tvReply = itemView.findViewById(R.id.text_reply);
            divider = itemView.findViewById(R.id.divider);

            message = messageList.get(position);

            // A message of any type other than 2 that reaches this holder (only type 3 can) shows
            // the reply area and hides the like icon.
            if (message.getMsgType() == 2) {
                like.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.GONE);
            } else {
                like.setVisibility(View.GONE);
                llReply.setVisibility(View.VISIBLE);
            }

            // Shared by the avatar load and the reply picture load, both of which use the launcher
            // icon as a placeholder.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_launcher);


            Glide.with(itemView.getContext().getApplicationContext())
                    .load(message.getAvatar())
                    .apply(options).into(avatar);
            tvNickName.setText(message.getNickname());
            tvContent.setText(message.getContent());
            String quotaContent = message.getQuoteContent();
            // The guideline is set to 1 when there is no quote text and to 0.8 when a quote is
            // shown. Both branches set it because rows are recycled.
            if (TextUtils.isEmpty(quotaContent)) {
                tvQuote.setVisibility(View.GONE);
                guidelineV2.setGuidelinePercent(1);
            } else {
                guidelineV2.setGuidelinePercent(0.8f);
                tvQuote.setVisibility(View.VISIBLE);
                tvQuote.setText(quotaContent);
            }


            String replyPic = message.getReplyPic();
            String replyTitle = message.getReplyTitle();

            // The related block is hidden only when both the picture and the title are empty. If
            // either is present, replyPic is loaded, even when it is empty, and the title is set.
            if (TextUtils.isEmpty(replyPic) && TextUtils.isEmpty(replyTitle)) {
                relativeInfo.setVisibility(View.GONE);
            } else {
                relativeInfo.setVisibility(View.VISIBLE);
                Glide.with(itemView.getContext().getApplicationContext())
                        .load(replyPic)
                        .apply(options)
                        .into(imgReplyPic);
                tvReplyTitle.setText(replyTitle);
            }


            tvDate.setText(message.getWhen());

            // Reply taps go to this holder's own onClick, which reports them through onReply.
            llReply.setOnClickListener(this);


            final String messageUrl = message.getUrl();
            // When a URL exists, this replaces the adapter-wide listener set in
            // onCreateViewHolder, so onMessageClick is not called for this row. With no URL, the
            // adapter-wide listener is set again.
            if (!TextUtils.isEmpty(messageUrl)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", messageUrl);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                itemView.setOnClickListener(CommunityMessageAdapter.this);
            }

            // The last row hides its divider with INVISIBLE, so the divider's space is kept.
            if (position == messageList.size() - 1) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Reused for every reply tap: getLocationOnScreen writes x into [0] and y into [1].
         */
        int[] outLocation = new int[2];

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_reply:

                    if (listener != null) {
                        v.getLocationOnScreen(outLocation);
                        // Deferred with post, so llReply.getHeight() is read on a later pass of
                        // the UI thread instead of during the click.
                        llReply.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReply(message, outLocation[1], llReply.getHeight());
                            }
                        });

                    }
                    break;
            }
        }
    }


    //系统消息
    public class ViewHolderOther extends RecyclerView.ViewHolder {
        CircleImageView head;
        ImageView like;
        TextView tvNickname;
        TextView tvContent;
        TextView tvWhen;
        LineViewV2 divider;

        ViewHolderOther(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * System-message row: the name and avatar are fixed, and only the content and time come
         * from the message.
         */
        void onBind(int position) {

            SNSMessage message = messageList.get(position);

            //系统消息的情况下 跳转
            final String messageUrl = message.getUrl();
            // Same URL rule as in ViewHolder: a URL opens MyBoxActivity, and without one the tap
            // goes to the adapter's onClick.
            if (!TextUtils.isEmpty(messageUrl)) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, MyBoxActivity.class);
                        intent.putExtra("url", messageUrl);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
                    }
                });
            } else {
                itemView.setOnClickListener(CommunityMessageAdapter.this);
            }

            //avatar
            head = itemView.findViewById(R.id.head);
            //like
            like = itemView.findViewById(R.id.img_like);
            //name
            tvNickname = itemView.findViewById(R.id.text_user_nick_name);
            //content
            tvContent = itemView.findViewById(R.id.text_content);
            //when
            tvWhen = itemView.findViewById(R.id.text_when);

            divider = itemView.findViewById(R.id.divider);

            like.setVisibility(View.GONE);


            RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_launcher);
            // The fixed system avatar is loaded through the application context, with the launcher
            // icon as a placeholder.
            Glide.with(MyApplication.context)
                    .load(R.drawable.system_message_avatar)
                    .apply(options).into(head);
            tvNickname.setText("系统消息");
            tvContent.setText(message.getContent());
            tvWhen.setText(message.getWhen());

            // Unlike ViewHolder, which uses INVISIBLE, the last row's divider here is GONE and
            // takes no space.
            if (position == getItemCount() - 1) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }
}
