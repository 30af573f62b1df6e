/*
 * Builds an emoticon picker the first time setEditText is called. It takes every emoticon code
 * from FaceConversionUtil, cuts the list into pages of PER_PAGE codes, makes one GridView per page
 * and adds them to the panel inside one ViewPager. Each grid's click listener calls either insert
 * or deleteBeforeCursor. Both edit the Editable of the stored EditText, so taps do nothing until
 * setEditText has given one. Grid cells and pager height both come from the TYPE_INPUT size,
 * doubled.
 */
package com.ci123.babyweekend.face;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.ci123.babyweekend.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The emoticon panel under a post or reply input. It fills its panel (the child with id
 * ll_facechoose, which the screens show and hide, or itself when there is none) with pages of
 * emoticons, 7 x 3 a page with a delete key last. A tap inserts the emoticon's code, shown as its
 * image, at the cursor of the EditText given by {@link #setEditText(EditText)}; the delete key
 * removes a whole code or one character before the cursor.
 */
public class FaceRelativeLayout extends RelativeLayout {

    private static final int COLUMNS = 7;
    private static final int ROWS = 3;
    /**
     * 7 x 3 = 21 cells, less one for the delete key, gives 20 codes a page.
     */
    private static final int PER_PAGE = COLUMNS * ROWS - 1;

    private EditText editText;
    /**
     * Becomes true on the first build attempt, even when there were no codes, so the panel is
     * never built twice.
     */
    private boolean panelBuilt;

    public FaceRelativeLayout(Context context) {
        super(context);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Later calls only change which EditText taps write to; the pager is not rebuilt.
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
        if (!panelBuilt) {
            buildPanel();
        }
    }

    private void buildPanel() {
        // Set before the empty check, so an empty code list is not fetched again on later
        // setEditText calls.
        panelBuilt = true;
        Context context = getContext();
        List<String> codes = FaceConversionUtil.getInstace().getCodes(context);
        if (codes.isEmpty()) {
            return;
        }
        View panelView = findViewById(R.id.ll_facechoose);
        // Without a ViewGroup child with that id, the pager is added to this layout itself.
        ViewGroup panel = panelView instanceof ViewGroup ? (ViewGroup) panelView : this;

        List<View> pages = new ArrayList<>();
        // For example, 45 codes give pages starting at 0, 20 and 40, holding 20, 20 and 5 codes.
        for (int start = 0; start < codes.size(); start += PER_PAGE) {
            // subList is a view backed by codes; its indexes match grid positions 0..size-1 on
            // that page.
            List<String> pageCodes = codes.subList(start, Math.min(start + PER_PAGE, codes.size()));
            pages.add(createPage(context, pageCodes));
        }
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new ViewPagerAdapter(pages));
        // Each row is one cell tall, and a cell is twice the input emoticon size, matching the
        // size * 2 squares FacePageAdapter makes. So the pager is three cells high.
        int cell = FaceConversionUtil.sizeFor(context, FaceConversionUtil.TYPE_INPUT) * 2;
        panel.addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, cell * ROWS));
    }

    private View createPage(final Context context, final List<String> pageCodes) {
        GridView grid = new GridView(context);
        grid.setNumColumns(COLUMNS);
        grid.setGravity(Gravity.CENTER);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setAdapter(new FacePageAdapter(context, pageCodes));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The delete key is the extra cell after the page's codes. On a 5-code page it is
                // position 5, not 20.
                if (position == pageCodes.size()) {
                    deleteBeforeCursor();
                } else {
                    insert(pageCodes.get(position));
                }
            }
        });
        return grid;
    }

    private void insert(String code) {
        if (editText == null) {
            return;
        }
        SpannableString span = FaceConversionUtil.getInstace()
                .getExpressionString(getContext(), code, FaceConversionUtil.TYPE_INPUT);
        // getSelectionStart and getSelectionEnd can be -1 with no cursor. Clamping makes the
        // insert go at the start of the text.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // min and max order the ends, since a selection made backwards has start after end. A
        // selected range is replaced by the emoticon span.
        editText.getText().replace(Math.min(start, end), Math.max(start, end), span);
    }

    private void deleteBeforeCursor() {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        // Only the selection start is used, so with a range selected the deletion happens before
        // its start.
        int cursor = editText.getSelectionStart();
        // Nothing lies before the cursor at position 0.
        if (cursor <= 0) {
            return;
        }
        // Only the text before the cursor is checked. If it ends in a code, the whole code is
        // removed: for example, with the cursor at 10 and a 4-character code ending there,
        // characters 6..10 go.
        int codeLength = FaceConversionUtil.getInstace()
                .trailingCodeLength(getContext(), text.subSequence(0, cursor));
        // With no code at the end, one character is removed.
        int length = codeLength > 0 ? codeLength : 1;
        text.delete(cursor - length, cursor);
    }

    /** One page of emoticons plus the delete key. */
    private static class FacePageAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> codes;
        private final int size;

        FacePageAdapter(Context context, List<String> codes) {
            this.context = context;
            this.codes = codes;
            this.size = FaceConversionUtil.sizeFor(context, FaceConversionUtil.TYPE_INPUT);
        }

        @Override
        public int getCount() {
            // One cell more than the codes, for the delete key.
            return codes.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete key has no code, so its item is null.
            return position < codes.size() ? codes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled ImageView is reused; anything else is replaced with a new one.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            // For example, size 30 gives a 60 x 60 cell with 10px padding on each side, leaving
            // 40px for the image.
            imageView.setLayoutParams(new AdapterView.LayoutParams(size * 2, size * 2));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setPadding(size / 3, size / 3, size / 3, size / 3);
            if (position < codes.size()) {
                imageView.setImageBitmap(FaceConversionUtil.getInstace().bitmapFor(context, codes.get(position)));
                imageView.setContentDescription(codes.get(position));
            } else {
                imageView.setImageResource(android.R.drawable.ic_input_delete);
                imageView.setContentDescription("删除");
            }
            return imageView;
        }
    }
}
