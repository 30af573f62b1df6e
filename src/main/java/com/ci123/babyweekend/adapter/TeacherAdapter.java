/*
 * Shows teacher cells with a head image or an animated video preview, a name with its mask
 * overlay, an info line and an optional play label. An adapter data observer recomputes two flags
 * shared by all cells each time the data changes as a whole. These flags are whether any teacher
 * has a video and whether any info text is too long for one line. Binding reads them so that all
 * cells use the same play-label space and line count. Cell and play-label clicks are routed
 * through the adapter, which recovers the holder from the view tag and passes it to an
 * OnCellClickListener.
 */
package com.ci123.babyweekend.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.ci123.babyweekend.R;
import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.glide.CenterCropRoundedCornersTransform;
import com.ci123.babyweekend.glide.GlideAction;
import com.ci123.babyweekend.model.Teacher;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.ImageInjector;
import com.ci123.babyweekend.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.ViewHolder>
        implements View.OnClickListener, View.OnLongClickListener {
    /**
     * An estimate of how many 14sp characters fit on one line: the 110dp cell width minus 10dp
     * padding on each side, divided by the text size. With dp and sp both at 2px, this gives (220
     * - 40) / 28 = 6.
     */
    private final int maxTextCountALine;
    private List<Teacher> teachers = new ArrayList<>();
    private OnCellClickListener onCellClickListener;
    private boolean needTwoLines;
    private View root;
    private Context context;
    /**
     * Filled by the data observer; entries are appended on each onChanged and are never removed
     * here.
     */
    private List<String> teacherInfoList;

    private WebpDrawableTransformation webpDrawableTransformation;
    private Transformation<Bitmap> roundedCorners;
    /**
     * True once any teacher has a non-empty video, and nothing in this class sets it back to
     * false.
     */
    private boolean hasVideo;

    public TeacherAdapter(List<Teacher> teachers, OnCellClickListener onCellClickListener) {
        this.teachers = teachers;
        this.onCellClickListener = onCellClickListener;

        this.maxTextCountALine = (DensityUtils.dp2px(MyApplication.context, 110) - DensityUtils.dp2px(MyApplication.context, 10) * 2) / DensityUtils.sp2px(MyApplication.context, 14);
        this.teacherInfoList = new ArrayList<>();
        roundedCorners = new CenterCropRoundedCornersTransform(DensityUtils.dp2px(MyApplication.context, 10));
        webpDrawableTransformation = new WebpDrawableTransformation(roundedCorners);

        // onChanged fires after notifyDataSetChanged, so the flags only reflect data passed in
        // that way, not item-range notifications; binding before the first such call sees both
        // flags as false.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                for (Teacher teacher : getData()) {
                    teacherInfoList.add(teacher.getInfo());
                    if (!TextUtils.isEmpty(teacher.getVideo())) {
                        hasVideo = true;
                    }
                }
                // A single info string longer than the estimate is enough to make every cell use
                // two lines.
                for (String info : teacherInfoList) {
                    if (info.length() > maxTextCountALine) {
                        needTwoLines = true;
                        break;
                    }
                }

            }
        });
    }

    private List<Teacher> getData() {
        return teachers;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view gets the holder as its tag so the shared onClick and onLongClick can find
        // it again.
        root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_teacher, parent, false);

        root.setOnClickListener(this);
        root.setOnLongClickListener(this);
        context = root.getContext();

        ViewHolder viewHolder = new ViewHolder(root);
        root.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Returning the position makes every position its own view type, so RecyclerView never reuses
     * a holder from one position for another.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Guards against a null or empty list before indexing.
        if (teachers != null && teachers.size() != 0) {
            holder.onBind(holder.itemView, teachers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return teachers.size();
    }

    public void setOnCellClickListener(OnCellClickListener onCellClickListener) {
        this.onCellClickListener = onCellClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView head;
        public TextView teacherName;
        public TextView teacherInfo;
        public TextView tvPlay;
        View mask;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Child views are looked up again on every bind instead of once in the constructor.
         */
        private void onBind(View view, Teacher teacher) {
            head = view.findViewById(R.id.img_teacher);
            teacherName = view.findViewById(R.id.text_teacher_name);
            teacherInfo = view.findViewById(R.id.text_teacher_info);
            tvPlay = view.findViewById(R.id.text_play);
            mask = view.findViewById(R.id.mask);
            LogUtils.d("teacher", teacher.toString());
            // With a video the play label is shown; without one it is INVISIBLE when any teacher
            // has a video, keeping the same space so cells line up, and GONE when none do.
            if (!TextUtils.isEmpty(teacher.getVideo())) {
                //显示播放按钮

                if (!TextUtils.isEmpty(teacher.getVideoPic())) {
                    //有视频动态图片
                    teacher.getVideoPic();
                    // optionalTransform rounds the corners of animated WebP frames and applies
                    // only when the decoded result is a WebpDrawable.
                    Glide.with(MyApplication.context)
                            .load(teacher.getVideoPic())
                            .optionalTransform(WebpDrawable.class, webpDrawableTransformation)
                            .into(head);
                } else {
                    // With a video but no preview image, the head picture is used with the same
                    // rounded corners.
                    String tag = teacher.getHead();
                    ImageInjector.with(MyApplication.context)
                            .tag(this)
                            .load(tag)
                            .optional(new GlideAction() {
                                @Override
                                public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> requestBuilder) {
                                    return requestBuilder.transform(roundedCorners);
                                }
                            })
                            .into(this.head);
                }
                tvPlay.setVisibility(View.VISIBLE);
            } else {
                // 不显示播放按钮
                // 如果有一个视频就一起有视频
                tvPlay.setVisibility(hasVideo ? View.INVISIBLE : View.GONE);
                String tag = teacher.getHead();

                ImageInjector.with(MyApplication.context)
                        .tag(this)
                        .load(tag)
                        .optional(new GlideAction() {
                            @Override
                            public RequestBuilder<Drawable> fun(RequestBuilder<Drawable> requestBuilder) {
                                return requestBuilder.transform(roundedCorners);
                            }
                        })
                        .into(this.head);
            }
            // Lines are only raised to two here, never set back.
            if (needTwoLines) {
                teacherInfo.setLines(2);
            }
            // The play label carries the same holder tag as the cell, so its clicks reach onClick
            // with the right holder.
            tvPlay.setTag(this.itemView.getTag());
            tvPlay.setOnClickListener(TeacherAdapter.this);

            // The mask is shown or hidden together with the name, so it appears only when there is
            // a name to put on it.
            if (!TextUtils.isEmpty(teacher.getName())) {
                mask.setVisibility(View.VISIBLE);
                teacherName.setVisibility(View.VISIBLE);
                teacherName.setText(teacher.getName());
            } else {
                mask.setVisibility(View.GONE);
                teacherName.setVisibility(View.GONE);
            }

            teacherInfo.setText(teacher.getInfo());
        }
    }

    @Override
    public void onClick(View v) {
        // The holder comes from the tapped view's tag, and its adapter position is read at click
        // time.
        if (onCellClickListener != null) {
            TeacherAdapter.ViewHolder holder = (TeacherAdapter.ViewHolder) v.getTag();
            onCellClickListener.onClick(v, holder, holder.getAdapterPosition());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long press is consumed only when a listener is set; otherwise false lets the event
        // go on.
        if (onCellClickListener != null) {
            TeacherAdapter.ViewHolder holder = (TeacherAdapter.ViewHolder) v.getTag();
            onCellClickListener.onLongClick(v, holder, holder.getAdapterPosition());
            return true;
        }
        return false;
    }

    public interface OnCellClickListener {
        void onClick(View v, TeacherAdapter.ViewHolder holder, int adapterPosition);

        void onLongClick(View v, TeacherAdapter.ViewHolder holder, int adapterPosition);
    }

    /**
     * Empty defaults, so a caller can override only the callback it needs.
     */
    static abstract public class OnCellClickImpl implements OnCellClickListener {
        @Override
        public void onClick(View v, ViewHolder holder, int adapterPosition) {

        }

        @Override
        public void onLongClick(View v, ViewHolder holder, int adapterPosition) {

        }
    }

}
