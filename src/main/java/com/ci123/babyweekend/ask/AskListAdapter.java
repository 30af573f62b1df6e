/*
 * Binds each question in the list shared with AskListActivity to a row showing the question, an
 * optional answer, a label for the answer count and a divider, and opens the question's detail
 * screen on tap. It keeps the activity's list by reference, so rows added by the activity appear
 * after notifyDataSetChanged.
 */
package com.ci123.babyweekend.ask;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AskListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The initial empty list is replaced in the constructor by the caller's list.
     */
    private List<AskListActivity.AskListModel> dataList = new ArrayList<AskListActivity.AskListModel>();
    /**
     * Passed to the detail screen with every tapped question; it keeps the value given at
     * construction.
     */
    private String actId;

    private Activity activity;

    public AskListAdapter(Activity activity, List<AskListActivity.AskListModel> dataList, String actId) {
        this.activity = activity;
        this.dataList = dataList;
        inflater = LayoutInflater.from(activity);
        this.actId = actId;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled through a ViewHolder stored in the view's tag, so every field below
        // must be set on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.ask_list_item, null);
            holder.askItem = (LinearLayout) convertView.findViewById(R.id.ask_item);
            holder.answerItem = (LinearLayout) convertView.findViewById(R.id.answer_item);
            holder.askCont = (TextView) convertView.findViewById(R.id.ask_cont);
            holder.answerCont = (TextView) convertView.findViewById(R.id.answer_cont);
            holder.answerNum = (TextView) convertView.findViewById(R.id.answer_num);
            holder.askLine = convertView.findViewById(R.id.ask_Line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AskListActivity.AskListModel model = dataList.get(position);
        LogUtils.d("model", model.toString());
        holder.askCont.setText(model.getAskCont());
        // Both branches set visibility, because a recycled row may still carry the state of a
        // previous question.
        if (model.getAnswerCont().length() > 0) {
            holder.answerCont.setText(model.getAnswerCont());
            holder.answerItem.setVisibility(View.VISIBLE);
        } else {
            holder.answerItem.setVisibility(View.GONE);
        }
        if (model.getAnswerNum() > 0) {
            // A count of 3 shows "查看3个回答"; a count of 0 shows "我来回答".
            holder.answerNum.setText("查看" + model.getAnswerNum() + "个回答");
        } else {
            holder.answerNum.setText("我来回答");
        }

        // The listener is replaced on each bind so a recycled row opens the question it currently
        // shows; the numeric id is sent as a string.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AskDetailActivity.class);
                LogUtils.d("AskDetailActivity", "AskListAdapter" + model.getAskId());
                intent.putExtra("ask_id", model.getAskId() + "");
                intent.putExtra("act_id", actId);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_none);
            }
        });

        // The divider is hidden on the first row only and restored on recycled rows at other
        // positions.
        if (position == 0) {
            holder.askLine.setVisibility(View.GONE);
        } else {
            holder.askLine.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout askItem;
        LinearLayout answerItem;
        TextView askCont;
        TextView answerCont;
        TextView answerNum;
        View askLine;
    }
}
