/*
 * Binds message-center letters, each a JSONObject, to list rows. getView reuses a row's cached
 * views and picks the icon and title from msg_type and the action button image from direct. It
 * shows an unread dot and a divider where they apply. It also turns digit runs that look like
 * phone numbers in the HTML content into clickable spans, which open the dialer through the
 * activity passed to the constructor.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.overrideview.TextViewFixTouchConsume;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MessageLetterAdapter extends BaseAdapter {

    /**
     * Titles are indexed by msg_type in the same way as imgHeaad; both arrays hold eight entries,
     * so an index checked against imgHeaad.length also fits here.
     */
    private String[] titleStr = {"亲子周末","订单通知","使用通知","取消通知","退款通知","红包通知","优惠券通知","问答通知"};
    private int[] imgHeaad = {R.drawable.message_center_host,R.drawable.message_center_order,R.drawable.message_center_use,
            R.drawable.message_center_cancle,R.drawable.message_center_refund,R.drawable.message_center_red,
            R.drawable.message_center_coupon,R.drawable.message_center_ask};
    /**
     * Seven button images, indexed by direct minus one; a direct of 0 means no button.
     */
    private int[] imgBtn = {R.drawable.message_center_see_activity,R.drawable.message_center_see_order,
            R.drawable.message_center_see_detail,R.drawable.message_center_see_red,R.drawable.message_center_see_detail,
            R.drawable.message_center_see_detail,R.drawable.message_center_see_detail};

    private Activity activity;
    private List<JSONObject> data;
    private LayoutInflater inflater;

    /**
     * The activity is used both to inflate rows and to start the dial intent from MyTelSpan; the
     * list is held by reference, so later changes to it show once the adapter is told to refresh.
     */
    public MessageLetterAdapter(Activity activity,List<JSONObject> data) {
        this.activity = activity;
        this.data = data;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; its child views are looked up once
        // and kept in the tag as a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_message_letter_list, null);
            holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.ivBtn = (ImageView) convertView.findViewById(R.id.iv_btn);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tvContent = (TextViewFixTouchConsume) convertView.findViewById(R.id.tv_content);
            holder.tvDot = (TextView) convertView.findViewById(R.id.tv_dot);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Recycled rows keep whatever visibility the last item gave them, so the button, divider
        // and dot are hidden first and turned back on below only when this item needs them.
        holder.ivBtn.setVisibility(View.INVISIBLE);
        holder.divider.setVisibility(View.GONE);
        holder.tvDot.setVisibility(View.GONE);

        JSONObject object = data.get(position);
        int msgType = object.optInt("msg_type");
        // A msg_type at or above the array length falls back to index 0; for example, 9 shows the
        // first icon and title.
        holder.ivHead.setImageResource(imgHeaad[msgType < imgHeaad.length ? msgType : 0]);
        holder.tvTitle.setText(titleStr[msgType < imgHeaad.length ? msgType : 0]);
        // A direct above 7 becomes 0, and 0 leaves the button hidden; for example, direct 3 shows
        // imgBtn[2] and direct 8 shows nothing.
        int direct = object.optInt("direct") <= imgBtn.length ? object.optInt("direct") : 0;
        if (direct != 0 && direct <= imgBtn.length) {
            holder.ivBtn.setImageResource(imgBtn[direct - 1]);
            holder.ivBtn.setVisibility(View.VISIBLE);
        }
        holder.tvDate.setText(object.optString("show_date"));
        //0未读,1已读
        if (object.optInt("states") == 0) {
            holder.tvDot.setVisibility(View.VISIBLE);
        }
        // Every row but the last gets a divider.
        if (position != data.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The HTML is parsed first and the pattern runs on the parsed text, so match offsets line
        // up with the builder copied from it.
        Spanned content = Html.fromHtml(object.optString("content"));
        SpannableString sp = new SpannableString(content);
        SpannableStringBuilder builder = new SpannableStringBuilder(sp);
        // Matches an optional three- or four-digit prefix with a hyphen, followed by at least
        // eight digits, such as a landline with its area code or an unbroken eleven-digit run.
        Pattern p1 = Pattern.compile("(\\d{3,4}-)?\\d{8,}");
        Matcher m=p1.matcher(content);
        // The first find only tests whether any match exists; reset sends the matcher back to the
        // start so the loop below spans every match, including that first one.
        if (m.find()) {
            m.reset();
            while (m.find()) {
                String tel = m.group();
                builder.setSpan(new MyTelSpan(tel), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.tvContent.setText(builder);
        } else {
            // When no number is found, the raw content is shown without HTML parsing, and each
            // literal backslash-n pair in the text becomes a real line break.
            holder.tvContent.setText(object.optString("content").replace("\\n","\n"));
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivHead;
        ImageView ivBtn;
        TextView tvTitle;
        TextViewFixTouchConsume tvContent;
        TextView tvDot;
        TextView tvDate;
        View divider;
    }

    /**
     * A clickable span that carries one matched number; tapping it opens the dialer prefilled with
     * that number rather than placing a call.
     */
    private class MyTelSpan extends ClickableSpan {
        private String tel;
        MyTelSpan(String tel) {
            this.tel = tel;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Keeps the default link drawing, such as the underline, and only swaps the color.
            super.updateDrawState(ds);
            ds.setColor(Color.parseColor("#06A0E7"));
        }
    }
}
