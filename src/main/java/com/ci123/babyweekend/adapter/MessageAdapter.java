/*
 * Shows a list of SNSMessage items, each row with an avatar, nickname, content, time and an
 * optional like icon. getView reuses rows through a ViewHolder tag and picks the name and avatar
 * from the message type. Each row gets a click listener that opens MyBoxActivity with the
 * message's url.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ci123.babyweekend.MyBoxActivity;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.model.SNSMessage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Activity activity;
	private List<SNSMessage> messages;

	public MessageAdapter(Activity activity, List<SNSMessage> data) {
		this.activity = activity;
		this.messages = data;
	}

	@Override
	public int getCount() {
		return this.messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.itemView = convertView;
			viewHolder.head = (CircleImageView) convertView.findViewById(R.id.head);
			viewHolder.like = (ImageView)convertView.findViewById(R.id.img_like);
			viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.text_user_nick_name);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.text_content);
			viewHolder.tvWhen = (TextView) convertView.findViewById(R.id.text_when);
			convertView.setTag(viewHolder);
		}else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        SNSMessage message = messages.get(position);
        int type = message.getMsgType();
        // Type 1 is shown under a fixed system-message label with a bundled avatar and no like
        // icon; any other type uses the sender's nickname and avatar URL.
        if (type == 1){
            viewHolder.tvNickname.setText("系统消息");
            // Loading through the application context ties the request to the application's
            // lifecycle rather than this activity's.
            Glide.with(MyApplication.context)
                    .load(R.drawable.system_message_avatar)
                    .apply(new RequestOptions().placeholder(R.drawable.ic_launcher))
                    .into(viewHolder.head);
            viewHolder.like.setVisibility(View.GONE);
        }else {
            viewHolder.tvNickname.setText(message.getNickname());
            Glide.with(MyApplication.context)
                    .load(message.getAvatar())
                    .apply(new RequestOptions().placeholder(R.drawable.ic_launcher))
                    .into(viewHolder.head);
            // Type 2 shows the like icon and type 3 hides it.
            if (type == 2){
                viewHolder.like.setVisibility(View.VISIBLE);
            }else if (type == 3){
                viewHolder.like.setVisibility(View.GONE);
            }
        }
        viewHolder.tvContent.setText(message.getContent());
		viewHolder.tvWhen.setText(message.getWhen());
        final String messageUrl = message.getUrl();

		// A new listener is attached on each getView call, so its one-second tap guard in
		// curClickAt starts fresh whenever the row is rebound.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			private long curClickAt;

			@Override
			public void onClick(View v) {
				long nowMill = System.currentTimeMillis();
				// ignore repeated taps within one second
				if ((nowMill - this.curClickAt) < 1000L) {
					return;
				}
				this.curClickAt = nowMill;
				// The url captured when the row was bound is sent as the "url" extra, and the
				// slide animation is applied right after the activity starts.
				Intent intent = new Intent(activity,MyBoxActivity.class);
				intent.putExtra("url",messageUrl);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
			}
		});
		return convertView;
	}

	class ViewHolder {
		View itemView;
		TextView tvNickname;
		TextView tvContent;
		TextView tvWhen;
        CircleImageView head;
        ImageView like;
    }

}
