/*
 * Builds a horizontal row of tappable star images from styled attributes and keeps a whole-number
 * rating. init reads the attributes and creates numStar ImageViews. When the margin is zero, each
 * star sits in an equal-weight wrapper; otherwise stars are placed side by side with a fixed gap.
 * A tap sets the rating to the star's index plus one, and setRating repaints the stars and
 * notifies the listener. onMeasure shrinks the star size one pixel at a time until the row fits
 * the available width.
 */
package com.ci123.babyweekend.overrideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ci123.babyweekend.R;

import java.util.ArrayList;
import java.util.List;

public class MyRatingBar extends LinearLayout implements View.OnClickListener {

    private Context context;

    private int drawableNormal; //正常
    private int drawableSelect; //选中

    private int rating = 0;		//当前选中的数量
    private float itemSize;		//每个小星星的大小
    private int itemEachmargin = 0; //每个小星星之间的间距
    private int numStar = 6;		//小星星总数量

    /**
     * The star images in index order. setRating and onMeasure reach the stars through this list
     * because, in equal-spacing mode, the direct children are the wrapper layouts rather than the
     * images.
     */
    private List<ImageView> imageViews = new ArrayList<>();

    private boolean ratingBarClickable = true; //是否可点，默认可点

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    @SuppressLint("NewApi")
    public MyRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        //获取自定义属性并设置默认值
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBarStyle);
        // The default size 25 is in pixels, not dp.
        drawableNormal = typedArray.getResourceId(R.styleable.RatingBarStyle_rbDrawableNormal, R.drawable.rating_bar_star);
        drawableSelect = typedArray.getResourceId(R.styleable.RatingBarStyle_rbDrawableSelect, R.drawable.rating_bar_star_hover);
        itemSize = typedArray.getDimensionPixelSize(R.styleable.RatingBarStyle_rbItemSize, 25);
        itemEachmargin = typedArray.getDimensionPixelSize(R.styleable.RatingBarStyle_rbEachMargin, 0);
        numStar = typedArray.getInteger(R.styleable.RatingBarStyle_rbNumStar, 6);
        // Applied at the end of init through setRating, and only when it is greater than zero.
        rating = typedArray.getInteger(R.styleable.RatingBarStyle_rbRating, 0);
        typedArray.recycle();


        // Each wrapper gets width 0 and weight 1, so the bar's width is split equally and each
        // star is centred in its share.
        if(itemEachmargin == 0){
            //默认各个星星之间有相同的margin
            for ( int i = 0; i < numStar; i++) {
                LinearLayout linearLayout = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams( 0, LayoutParams.WRAP_CONTENT);
                layoutParam.weight = 1;
                layoutParam.gravity = Gravity.CENTER_VERTICAL;
                linearLayout.setLayoutParams(layoutParam);

                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)itemSize, (int)itemSize);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                imageView.setLayoutParams(layoutParams);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);  //设置图片为适应view大小
                // The index is stored as a string; onClick parses it back and adds one, so tapping
                // the third star (tag "2") sets the rating to 3.
                imageView.setTag(i + "");
                imageView.setImageResource(drawableNormal);
                linearLayout.addView(imageView);
                addView(linearLayout);

                imageViews.add(imageView);

                imageView.setOnClickListener(this);
            }
        }else {
            //自定义星星之间有一定值的margin
            for ( int i = 0; i < numStar; i++) {
                ImageView imageView = new ImageView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)itemSize, (int)itemSize);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                // There is no gap after the last star, so the row is numStar*itemSize +
                // (numStar-1)*itemEachmargin wide.
                if(i < (numStar - 1)){
                    layoutParams.setMargins(0, 0, itemEachmargin, 0);
                }
                imageView.setLayoutParams(layoutParams);

                imageView.setScaleType(ImageView.ScaleType.FIT_XY);  //设置图片为适应view大小
                imageView.setTag(i + "");
                imageView.setImageResource(drawableNormal);
                addView(imageView);
                imageViews.add(imageView);
                imageView.setOnClickListener(this);
            }
        }

        // Runs only after every image exists, because setRating indexes imageViews. No listener
        // can be set yet, so no callback fires here.
        if(rating > 0){
            setRating(rating);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The shrink loop, for example: size 25, 6 stars, margin 10 and width 180 give 200, 194,
        // 188, 182, then 176 at size 21, which fits.
        int widthMeasureSize = MeasureSpec.getSize(widthMeasureSpec);
        if(widthMeasureSize > 0){
            float newItemSize = itemSize;
            while (newItemSize*numStar + itemEachmargin*(numStar-1) > widthMeasureSize){
                newItemSize -= 1;
            }
            // The smaller size is stored in itemSize, so later passes start from it. Nothing in
            // this class makes it larger again.
            if(newItemSize != itemSize){
                itemSize = newItemSize;
                int childSum = imageViews.size();
                for(int index = 0; index < childSum; index++){
                    ImageView imageView = imageViews.get(index);
                    // New params replace the old ones, so the gravity and the trailing margins are
                    // rebuilt with the same rules as init. The wrappers are left as they are.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)itemSize, (int)itemSize);
                    if(itemEachmargin > 0){
                        lp.gravity = Gravity.CENTER_VERTICAL;
                        if(index < (childSum - 1)){
                            lp.setMargins(0, 0, itemEachmargin, 0);
                        }
                    }else {
                        lp.gravity = Gravity.CENTER_HORIZONTAL;
                    }
                    imageView.setLayoutParams(lp);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored after setRatingClickable(false).
        if(ratingBarClickable){
            setRating(Integer.parseInt(v.getTag().toString()) + 1);
        }
    }


    public interface MyRatingBarChangeListener{
        void onChanged(MyRatingBar ratingBar, int ratingCount);
    }

    public void setRating(int rating){
        // Negative values are ignored. The value must not exceed numStar, since imageViews.get
        // would throw for a larger index.
        if(rating < 0){
            return;
        }
        // Rating 2 of 6 selects indices 0–1 and resets indices 2–5 to normal.
        for(int i = 0; i < rating; i++){
            imageViews.get(i).setImageResource(drawableSelect);
        }
        for(int i = rating; i < numStar; i++){
            imageViews.get(i).setImageResource(drawableNormal);
        }
        this.rating = rating;
        // Fires on every call, including calls from code and repeats of the same value.
        if(this.listener != null){
            listener.onChanged(this, this.rating);
        }
    }



    public void setRatingClickable(boolean clickable){
        this.ratingBarClickable = clickable;
    }

    /**
     * 设置监听回调
     * @param listener
     */
    public void setOnMyRatingBarChangedListener(MyRatingBarChangeListener listener){
        this.listener = listener;
    }

    //定义一个监听器回调
    private MyRatingBarChangeListener listener;

}
