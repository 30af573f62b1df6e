/*
 * Shows a list of keyword strings as rows, reusing the keyword-suggestion layout, with a divider
 * under every row but the last. The caller owns and reorders the list, and changes appear after
 * notifyDataSetChanged.
 */
package com.ci123.babyweekend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ci123.babyweekend.R;

import java.util.List;

/**
 * Rows of the search history (one keyword each, newest first), drawn like the keyword
 * suggestions. The list is kept by reference; the row id is the index into it, which
 * SearchActivity's item click uses to look the keyword up.
 */
public class SearchHistoryAdapter extends BaseAdapter {

    private final List<String> data;
    private final LayoutInflater inflater;

    public SearchHistoryAdapter(Activity activity, List<String> data) {
        this.data = data;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the index, so it matches the keyword's position in the caller's list at the
        // time of the click.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows keep their holder in the tag, which avoids repeated view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.search_keyword_item, parent, false);
            holder = new ViewHolder();
            holder.keyWord = (TextView) convertView.findViewById(R.id.key_word);
            holder.keyLine = convertView.findViewById(R.id.key_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Example: with three keywords, rows 0 and 1 show the divider and row 2 hides it. The
        // divider's visibility is reset on every bind because rows are recycled.
        holder.keyWord.setText(getItem(position));
        // The last keyword has no divider under it.
        holder.keyLine.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView keyWord;
        View keyLine;
    }
}
