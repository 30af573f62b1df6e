/*
 * BaseAdapter that inflates one row per album, reusing rows through a ViewHolder. Each cover is
 * loaded with Picasso at a fixed square size.
 */
package com.ci123.babyweekend.newimagepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ci123.babyweekend.R;
import com.ci123.babyweekend.util.DensityUtils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the album chooser: the album's cover image, its name and its image count. The list is
 * the popup's own list, so changes to it show after notifyDataSetChanged.
 */
public class ImageDirPopupWindowAdapter extends BaseAdapter {
    private Context                           context;
    private LayoutInflater                    layoutInflater;
    /**
     * The empty ArrayList is always replaced in the constructor, which may set it to null.
     * getCount handles null, while getItem and getView are never called with rows when the count
     * is 0.
     */
    private List<ImageFolder>                 imageFolderList = new ArrayList<>();
    /**
     * Side of the square cover thumbnail in px.
     */
    private int                               coverSize;

    public ImageDirPopupWindowAdapter(Context context, List<ImageFolder> imageFolderList) {
        this.context = context;
        this.imageFolderList = imageFolderList;
        this.layoutInflater = LayoutInflater.from(context);
        // 80 dp converted to px for this device, for example 160 px at density 2.
        this.coverSize = DensityUtils.dp2px(context, 80);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return imageFolderList == null ? 0 : imageFolderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list. ListView only asks for positions below getCount.
        return imageFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no recycled row. Otherwise the holder stored in
        // the row's tag is reused, which saves the findViewById lookups.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.imagepicker_pop_list_dir_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.cover = (ImageView) convertView.findViewById(R.id.dir_item_image);
            viewHolder.name = (TextView) convertView.findViewById(R.id.dir_item_name);
            viewHolder.count = (TextView) convertView.findViewById(R.id.dir_item_count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ImageFolder folder = imageFolderList.get(position);
        viewHolder.name.setText(folder.getDirName());
        // The count is turned into text with a suffix appended. Passing a bare int to setText
        // would instead be read as a string resource id.
        viewHolder.count.setText(folder.getCount() + "张");

        String cover = folder.getFirstImgPath();
        // An album without a cover path gets the default image directly, without a Picasso
        // request.
        if (TextUtils.isEmpty(cover)) {
            viewHolder.cover.setImageResource(R.drawable.post_image_default);
        } else {
            // Same decoding as the picker grid: small RGB_565 thumbnails cut to the cell.
            Picasso.with(context)
                    .load(new File(cover))
                    .placeholder(R.drawable.post_image_default)
                    .config(Bitmap.Config.RGB_565)
                    .resize(coverSize, coverSize)
                    .centerCrop()
                    .into(viewHolder.cover);
        }
        return convertView;
    }

    /**
     * Caches the row's three views. It is stored as the row's tag so a recycled row can find them
     * again.
     */
    private class ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView count;
    }
}
