package com.ci123.babyweekend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.ci123.babyweekend.model.HtmlSizeFontHandler;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.ToastUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {

    boolean isrefreshComm;//是否重新加载了评论
    private LinearLayout llTicketSortContent;

    private Activity activity;

    private List<JSONObject> ticketData = new ArrayList<>();

    private long space = 0;

    private class MyTelSpan extends ClickableSpan{
        private String tel;

        MyTelSpan(String src) {
            tel = src;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // ACTION_DIAL opens the dialer with the number filled in; the user still places the
            // call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // Applied after super so this color overrides the default link color while keeping the
            // underline.
            ds.setColor(Color.parseColor("#06A0E7"));
        }
    }

    private Thread timeThread;
    private void startTimeThread(){
        if(timeThread!=null) {
            timeThread.interrupt();
            timeThread = null;
        }
        timeThread = new Thread(()->{
            // Each pass sends message 0 with the formatted time, waits about a second, then
            // decrements the shared space field.
            while(space>0) {
                long h = space / 3600;
                long m = (space % 3600) / 60;
                long s = (space % 60);
                // Formats the remaining seconds as hh:mm:ss, e.g. space=3725 gives "01:02:05";
                // hours are not capped at 24.
                String timeString = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
                timeHandler.obtainMessage(0, timeString).sendToTarget();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                space--;
            }
            // Message 1 is sent when the count ends at exactly zero, including when it starts at
            // zero; a negative start sends nothing.
            if(space==0)timeHandler.sendEmptyMessage(1);
        });
        timeThread.start();
    }

    HashMap<Integer , TextView> countDownTimeList  = new HashMap<>();
    private int countDownTimeListSize = 0;


    private void setTicketComplainSpan(String cont,TextView tv) {
        LogUtils.d("setTicketComplainSpan","cont-->"+cont+"tv-->"+tv);
        Spanned spanned = Html.fromHtml(cont);
        SpannableString ss = new SpannableString(spanned);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(ss);
        URLSpan[] urls = ss.getSpans(0, spanBuilder.length(), URLSpan.class);
        for (URLSpan span : urls) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);
            Uri uri = Uri.parse(span.getURL());
            String color = uri.getQueryParameter("color");
            // The "color" query parameter holds hex digits without '#', e.g. color=FF0000 becomes
            // #FF0000; with no parameter the view's default text color is used.
            if (color != null && color.length() > 0) color = "#" + color;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color == null ? tv.getTextColors().getDefaultColor() : Color.parseColor(color));
            spanBuilder.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(spanBuilder);
    }

    private void setSpannableString(String cont,TextView tv) {
        LogUtils.d("setSpannableString","cont-->"+cont+"tv-->"+tv);
        Spanned spanned = Html.fromHtml(cont,null,new HtmlSizeFontHandler(activity));
        SpannableString ss = new SpannableString(spanned);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(ss);
        URLSpan[] urls = ss.getSpans(0, spanBuilder.length(), URLSpan.class);
        for (URLSpan span : urls) {
            // Links whose URL is "#ffffff" or "#FFFFFF" become copy-to-clipboard text drawn in the
            // view's default color instead of link color.
            if (span.getURL().equals("#ffffff") || span.getURL().equals("#FFFFFF")) {
                int clickStart = ss.getSpanStart(span);
                int clickEnd = ss.getSpanEnd(span);
                String tei = ss.subSequence(clickStart, clickEnd).toString();
                ClickableSpan span_copy = new ClickableSpan() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(@NonNull View widget) {
                        ClipboardManager mClipboard=(ClipboardManager) DetailActivity.this.activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        if(mClipboard != null){
                            ClipData mClipDate=ClipData.newPlainText(null,tei);
                            mClipboard.setPrimaryClip(mClipDate);
                        }
                        ToastUtils.showToast(DetailActivity.this.activity, "已复制至粘贴板：" + tei);
                    }
                };
                spanBuilder.removeSpan(span);
                spanBuilder.setSpan(span_copy, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(tv.getTextColors().getDefaultColor());
                spanBuilder.setSpan(colorSpan, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                MyURLSpan span_call = new MyURLSpan(span.getURL());
                int clickStart = ss.getSpanStart(span);
                int clickEnd = ss.getSpanEnd(span);
                // The original URLSpan is removed so only the replacement span handles the click
                // at that range.
                spanBuilder.removeSpan(span);
                spanBuilder.setSpan(span_call, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Matches phone numbers of at least 8 digits with an optional 3–4 digit prefix and dash,
        // e.g. "010-12345678" or "13800000000".
        Pattern pattern = Pattern.compile("(\\d{3,4}-)?\\d{8,}");
        // Matching runs on the parsed text, not the HTML source, so match offsets line up with
        // spanBuilder.
        Matcher matcher = pattern.matcher(spanned);
        if (matcher.find()) {
            // find() moved past the first match, so reset is needed or the first number would get
            // no span.
            matcher.reset();
            while (matcher.find()) {
                String tei = matcher.group();
                MyTelSpan myTelSpan =new MyTelSpan(tei);
                spanBuilder.setSpan(myTelSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        tv.setText(spanBuilder);
    }

    /**
     * 刷新票务排行榜和评论
     */
    private void notifyTicketSortData(int ticketType,boolean isrefreshComm) {
        this.isrefreshComm = isrefreshComm;
        llTicketSortContent.removeAllViews();
        int needNum = 5;
        int size = ticketData.size();
        countDownTimeListSize = countDownTimeList.size();
        if(ticketType==1) {
            for (int i = 0; i < size; i++) {
                addTicketSortItemView(ticketData.get(i), i, size);
                // Ticket type 1 shows at most needNum (5) items; other types show every item.
                if(i>=needNum-1)break;
            }
        }else{
            for (int i = 0; i < size; i++) {
                addTicketSortItemView(ticketData.get(i),i,size);
            }
        }
    }

}
