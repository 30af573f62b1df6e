/*
 * Sizes and decorates the tiles of a comment's media grid, and wires like toggling and level
 * badges for each comment. autoLayout (up to two rows of three) and autoLayoutV2 (one row of
 * three) each call getViewSize for a square side and apply FrameLayout params to the MediaView's
 * children. They show a play icon and a "+N" overflow label, and add left margins chosen through
 * isMiddleInLine, getEndIndexByRow and contains. requestLike draws the like state held in a
 * comment JSONObject, posts a toggle on click, then calls itself with the updated object so the
 * next click starts from the new state. makeLevel picks a "V" badge background by level band.
 */
package com.ci123.babyweekend;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ci123.babyweekend.application.MyApplication;
import com.ci123.babyweekend.util.DensityUtils;
import com.ci123.babyweekend.util.DeviceUtils;
import com.ci123.babyweekend.util.LogUtils;
import com.ci123.babyweekend.util.SPUtils;
import com.ci123.babyweekend.view.MediaView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAreaUtil {
    /**
     * Badge backgrounds for level bands 1–5, 6–10, 11–15 and 16–20, read by makeLevel in that
     * order.
     */
    private static final int[] userLevelIcons = {R.drawable.grade1, R.drawable.grade2, R.drawable.grade3, R.drawable.grade4};
    /**
     * Pixel sizes computed once when the class is first initialized, so MyApplication.context must
     * already be set by then; makeLevel reuses them for every badge.
     */
    private static int _1dp = DensityUtils.dp2px(MyApplication.context, 1);
    private static int _5dp = DensityUtils.dp2px(MyApplication.context, 5);
    private static int _10dp = DensityUtils.dp2px(MyApplication.context, 10);

    /**
     * Lays out one tile of a grid with three per row, capped at two rows; position is the tile's
     * index among images, imgCount counts images only, and videoFirst means a video tile takes
     * index 0.
     */
    public static void autoLayout(Context context, MediaView mediaView, int position, int imgCount, boolean videoFirst) {
        int viewSize = getViewSize(context, imgCount, videoFirst);

        int gapW = DensityUtils.dp2px(context, 3);//间隔

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize, viewSize);
        // The overflow label is a quarter of the tile's side high and 1.5 times that wide; the
        // play icon is a third of the side.
        int infoSize = (int) (viewSize * (1 / 4f));
        int playSize = (int) (viewSize * (1 / 3f));

        int marginH = DensityUtils.dp2px(context, 14);

        String extra = "+";
        int extraCount;
        // A leading video shifts every image one slot right and counts toward the six visible
        // slots, so the overflow is taken over images plus the video.
        if (videoFirst) {//视频展示在首位
            ++imgCount;
            extraCount = imgCount - 6;
            ++position;
        } else {
            extraCount = imgCount - 6;
        }
        // Example: 8 images with a video give imgCount 9 and extraCount 3, so the text is "+3";
        // when there is no overflow the text is still built but hidden below.
        extra += extraCount;
        LogUtils.e("HASVIDEO", videoFirst ? "Yes" : "No");

        // Integer ceiling of imgCount/3, capped at 2: 2 items give (2+2)/3 = 1 row, 4 items give 2
        // rows, 12 items still give 2.
        int row = Math.min((imgCount + 2) / 3, 2);
        // Last index of the final shown row: row 1 gives 2 and row 2 gives 5; this is the tile
        // that can carry the "+N" label.
        int lineLast = getEndIndexByRow(3, row);
        // Last index of every shown row, e.g. [2, 5] for two rows, used by the margin check at the
        // end.
        int[] allLineLast = new int[row];
        for (int i = 0; i < row; i++) {
            allLineLast[i] = getEndIndexByRow(3, i + 1);
        }

        RCImageView rcImageView = mediaView.getRCImageView();
        ImageView ivVideoPlay = mediaView.getPlayButton();
        TextView tvRCInfo = mediaView.getTvRCInfo();

        rcImageView.setType(RCImageView.TYPE_ROUND_CORNER);
        rcImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image view keeps this same params object, so the margins set at the end of the
        // method still end up on it.
        rcImageView.setLayoutParams(params);

        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams((int) (1.5f * infoSize), infoSize);
        infoParams.gravity = Gravity.END | Gravity.BOTTOM;//右下角
        infoParams.bottomMargin = gapW;
        infoParams.rightMargin = gapW;
        tvRCInfo.setLayoutParams(infoParams);

        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize);
        playParams.gravity = Gravity.END | Gravity.BOTTOM;//右下角
        playParams.bottomMargin = gapW;
        playParams.rightMargin = gapW;
        ivVideoPlay.setLayoutParams(playParams);

        if (position == 0 && videoFirst) {
            ivVideoPlay.setVisibility(View.VISIBLE);
        } else {
            ivVideoPlay.setVisibility(View.GONE);
        }

        // Only the last visible tile shows the overflow label, and only when there are more than
        // six slots.
        if (extraCount > 0 && position == lineLast) {
            tvRCInfo.setVisibility(View.VISIBLE);
            tvRCInfo.setText(extra);
        } else {
            tvRCInfo.setVisibility(View.GONE);
        }
        // Middle and last tiles of each row get a left gap of marginH while the first stays flush,
        // so three tiles in a row are separated by two gaps.
        if (isMiddleInLine(position, 3) || contains(allLineLast, position)) {
            params.setMargins(marginH, 0, 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * Single-row variant of autoLayout with three tiles and an 8dp gap; the rounded image and the
     * animated image share one params object, and urlIsVideo forces the play icon on when this
     * tile's own URL is a video.
     */
    public static void autoLayoutV2(Context context, MediaView mediaView, int position, int imgCount, boolean videoFirst, boolean urlIsVideo) {
        int viewSize = getViewSize(context, imgCount, videoFirst);

        int gapW = DensityUtils.dp2px(context, 3);//间隔

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(viewSize, viewSize);
        int infoSize = (int) (viewSize * (1 / 4f));
        int playSize = (int) (viewSize * (1 / 3f));

        int marginH = DensityUtils.dp2px(context, 8);

        String extra = "+";
        int extraCount;
        if (videoFirst) {
            ++position;
            // Both branches give imgCount - 3: with a video the three slots hold the video and two
            // images, without one they hold three images; e.g. 5 images plus a video give "+2".
            extraCount = imgCount + 1 - 4;
        } else {
            extraCount = imgCount - 3;
        }
        extra += extraCount;

        // With a single row, allLineLast is always [2], so the label and the trailing margin fall
        // on the third tile.
        int row = 1;
        int[] allLineLast = new int[row];
        for (int i = 0; i < row; i++) {
            allLineLast[i] = getEndIndexByRow(3, i + 1);
        }

        RCImageView rcImageView = mediaView.getRCImageView();
        ImageView animatedImageView = mediaView.getAnimatedImageView();
        ImageView playButton = mediaView.getPlayButton();
        TextView tvRCInfo = mediaView.getTvRCInfo();

        rcImageView.setType(RCImageView.TYPE_ROUND_CORNER);
        rcImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rcImageView.setLayoutParams(params);

        // Because the params are shared, the margin set at the end applies to both image views.
        animatedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animatedImageView.setLayoutParams(params);

        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams((int) (1.5f * infoSize), infoSize);
        infoParams.gravity = Gravity.END | Gravity.BOTTOM;//右下角
        infoParams.bottomMargin = gapW;
        infoParams.rightMargin = gapW;
        tvRCInfo.setLayoutParams(infoParams);

        FrameLayout.LayoutParams playParams = new FrameLayout.LayoutParams(playSize, playSize);
        playParams.gravity = Gravity.END | Gravity.BOTTOM;//右下角
        playParams.bottomMargin = gapW;
        playParams.rightMargin = gapW;
        playButton.setLayoutParams(playParams);

        if (position == 0 && videoFirst) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
        // Checked after the videoFirst rule so that a video URL shows the icon in any slot.
        if (urlIsVideo) {
            playButton.setVisibility(View.VISIBLE);
        }

        if (extraCount > 0 && position == 2) {
            tvRCInfo.setVisibility(View.VISIBLE);
            tvRCInfo.setText(extra);
        } else {
            tvRCInfo.setVisibility(View.GONE);
        }
        if (isMiddleInLine(position, 3) || contains(allLineLast, position)) {
            params.setMargins(marginH, 0, 0, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
    }

    /**
     * 判断一张图片是否位于在他所处的那一行，正中位置。
     *
     * @param position 图片在总数据中的位置，从0开始。
     * @param perLine  一行的元素个数，肯定是奇数，    1，3，5，7
     */
    private static boolean isMiddleInLine(int position, int perLine) {
        // Rejects an even perLine, since an even row has no single middle slot.
        if (perLine % 2 == 0) {
            throw new IllegalStateException("The number of elements in a line must be odd.");
        }
        int middleIndexInLine = perLine / 2;
        int rowNumber = getRowNumber(position, perLine);

        // Later rows take the index inside the row by subtracting the slots of earlier rows; with
        // perLine 3, position 4 gets row 2 from getRowNumber and index 4 - 3 = 1, the middle.
        if (rowNumber > 1) {
            int index = position - (perLine * (rowNumber - 1));
            return index == middleIndexInLine;
        }
        // Rows 0 and 1 compare the raw position with the middle index, which is right for
        // positions 0–2.
        return position == middleIndexInLine;
    }

    /**
     * 计算图片的尺寸
     */
    private static int getViewSize(Context context, int imgCount, boolean hasVideo) {
        // The usable width is the screen width minus 16dp left and 15dp right padding; tiles are
        // separated by 8dp gaps.
        int screenW = DeviceUtils.getScreenWidth(context);

        int layoutPaddingLeft = DensityUtils.dp2px(context, 16);
        int layoutPaddingRight = DensityUtils.dp2px(context, 15);
        int gapW = DensityUtils.dp2px(context, 8);//间隔

        int viewW = DensityUtils.dp2px(context, 65);

        // A video counts as one more tile when sizing.
        if (hasVideo) {
            imgCount += 1;
        }
        // Math.round(n/3 + 0.5): 1 or 2 tiles give 1, 3 tiles give round(1.5) = 2, 6 tiles give
        // round(2.5) = 3.
        int rowNumber = Math.round((imgCount / 3f) + 0.5f);// 计算多少行

        LogUtils.e("CommentPic", String.valueOf(rowNumber));
        if (imgCount <= 0) {
            // With no tiles the side is 0.
            return 0;
        } else if (imgCount < 2) {
            // A single tile takes half the usable width; imgCount - 1 is 0, so no gap is
            // subtracted.
            viewW = ((screenW - layoutPaddingLeft - layoutPaddingRight) - (imgCount - 1) * gapW) / 2;
        } else if (rowNumber == 1) {
            // One row of two: the side is (width - one gap) / 3, so the pair leaves a third of the
            // row empty.
            viewW = ((screenW - layoutPaddingLeft - layoutPaddingRight) - (imgCount - 1) * gapW) / 3;
        } else if (rowNumber > 1) {
            // Three or more tiles: three tiles and two gaps fill the width; e.g. a usable width of
            // 987px and a 24px gap give (987 - 48) / 3 = 313px.
            viewW = ((screenW - layoutPaddingLeft - layoutPaddingRight) - 2 * gapW) / 3;
        }
        LogUtils.e("CommentPic", "screenW: " + screenW);
        LogUtils.e("CommentPic", "layoutW: " + (screenW - layoutPaddingLeft - layoutPaddingRight) + ", gapW: " + gapW + ", viewW: " + viewW);
        return viewW;
    }

    /**
     * 计算图片所在的行
     *
     * @param position 图片的索引 从0开始
     * @param perLine  每一行个数
     */
    private static int getRowNumber(int position, int perLine) {
        // Adding 0.5 and truncating rounds (position + 1) / perLine to the nearest integer rather
        // than up: with perLine 3, position 0 gives 0, positions 1–3 give 1 and positions 4–6 give
        // 2.
        return (int) (((position + 1) * 1.0f / perLine) + 0.5F);
    }

    /**
     * 根据行数，计算出这一行的最后一个图片索引
     */
    public static int getEndIndexByRow(int perLine, int rowNumber) {
        // Equals rowNumber * perLine - 1: with three per row, row 1 ends at 2 and row 2 at 5.
        return perLine - 1 + (rowNumber - 1) * perLine;
    }

    /**
     * Linear search; a null or empty array contains nothing.
     */
    private static boolean contains(int[] datas, int data) {
        if (datas == null || datas.length == 0) {
            return false;
        }
        for (int temp : datas) {
            if (temp == data) {
                return true;
            }
        }
        return false;
    }

    /**
     * The click handler captures isLove, the count parsed here and item, so the method must run
     * again whenever item changes; it does so itself after each successful toggle.
     */
    public static void requestLike(final Context activity, final View finalContainer, final ImageView finalLike, final TextView finalLikeNum, final JSONObject item) {
        if (activity == null || finalLike == null || finalLikeNum == null || item == null) {
            return;
        }

        final int isLove = item.optInt("is_love");
        String s_love_num = item.optString("love_num");
        // An empty love_num counts as 0; any other non-numeric text makes Integer.parseInt throw
        // NumberFormatException.
        final int iLikeNum = TextUtils.isEmpty(s_love_num) ? 0 : Integer.parseInt(s_love_num);
        if (isLove == 1) {
            finalLike.setImageDrawable(activity.getResources().getDrawable(R.drawable.community_list_zan_on));
        } else {
            finalLike.setImageDrawable(activity.getResources().getDrawable(R.drawable.shoucang));
        }
        finalContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click posts the comment id with type 1 and the stored user_id (default
                // "0"); the is_love the server returns, not the local one, decides the new state.
                OkGo.post("http://api.family-outing.example/ios/weekend/reply/love.php")
                        .tag(this)
                        .params("user_id", SPUtils.getString(activity, "user_id", "0"))
                        .params("type", 1)
                        .params("id", item.optString("id"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String body, Call call, Response response) {
                                LogUtils.e("评价点赞", body);
                                try {
                                    JSONObject object = new JSONObject(body);
                                    if (object.optInt("ret") == 1) {
                                        JSONObject jsonObject = object.optJSONObject("data");
                                        if (jsonObject != null) {
                                            int status = jsonObject.optInt("is_love");
                                            // Starts from the count captured when this listener
                                            // was bound, so the step of +1 or -1 is relative to
                                            // the last drawn state: 12 with status 1 becomes 13.
                                            int likeNum = iLikeNum;
                                            if (status == 1) {
                                                likeNum++;
                                                item.put("love_num", likeNum + "");
                                                item.put("is_love", 1);
                                                finalLike.setImageDrawable(activity.getResources().getDrawable(com.ci123.babyweekend.R.drawable.community_list_zan_on));
                                                finalLikeNum.setText(likeNum + "");
                                                // Pulse: grow to 105% about the center over 80ms,
                                                // then starting at 80ms shrink back over another
                                                // 80ms, 160ms in all.
                                                AnimationSet animationSet = new AnimationSet(true);
                                                ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.05f, 1f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                scaleAnimation.setDuration(80);
                                                scaleAnimation.setFillAfter(true);

                                                ScaleAnimation scalebackAnimation = new ScaleAnimation(1.05f, 1f, 1.05f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                scalebackAnimation.setDuration(80);
                                                scalebackAnimation.setStartOffset(80);
                                                scalebackAnimation.setFillAfter(true);

                                                animationSet.addAnimation(scaleAnimation);
                                                animationSet.addAnimation(scalebackAnimation);
                                                finalLike.startAnimation(animationSet);
                                            } else if (status == 0) {
                                                likeNum--;
                                                item.put("love_num", likeNum + "");
                                                item.put("is_love", 0);
                                                finalLike.setImageDrawable(activity.getResources().getDrawable(com.ci123.babyweekend.R.drawable.shoucang));
                                                finalLikeNum.setText(likeNum + "");
                                            }
                                            LogUtils.e("reqLike", "isLove = " + isLove + ", iLikeNum = " + likeNum);

                                            // Rebinding replaces the container's click listener
                                            // with one built from the updated item, so the next
                                            // tap sees the new is_love and love_num rather than
                                            // the values captured before.
                                            CommentAreaUtil.requestLike(activity, finalContainer, finalLike, finalLikeNum, item);
                                            LogUtils.e("评价点赞", "评价id = " + item.optString("id") + " " + item.optString("nickname") + " " + (status == 1 ? "已点赞" : "已取消点赞"));
                                        }
                                    } else {
                                        // Any ret other than 1 shows the server's msg and leaves
                                        // the UI and item unchanged.
                                        Toast.makeText(activity, object.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    // A body that is not valid JSON ends here without touching the
                                    // UI.
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Hides the badge for level 0, otherwise shows "V" plus the level over a band background; the
     * view's layout params are cast to LinearLayout.LayoutParams, so its parent must be a
     * LinearLayout.
     */
    public static void makeLevel(TextView tvUserLevel, int level) {
        if (level == 0) {
            tvUserLevel.setVisibility(View.GONE);
        } else {
            tvUserLevel.setVisibility(View.VISIBLE);

            String levelNum = "V" + level;

            int bgId = -1;
            int paddingT = 0;

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvUserLevel.getLayoutParams();
            layoutParams.bottomMargin = _1dp;
            // Bands of five: level 7 picks userLevelIcons[1]; levels outside 1–20 keep bgId -1 and
            // a top padding of 0.
            if (level >= 1 && level <= 5) {
                bgId = userLevelIcons[0];
                paddingT = _5dp;
            } else if (level >= 6 && level <= 10) {
                bgId = userLevelIcons[1];
                paddingT = _5dp;
            } else if (level >= 11 && level <= 15) {
                bgId = userLevelIcons[2];
                paddingT = _5dp;
            } else if (level >= 16 && level <= 20) {
                bgId = userLevelIcons[3];
                paddingT = _5dp;
            }

            tvUserLevel.setLayoutParams(layoutParams);

            tvUserLevel.setBackgroundResource(bgId);
            tvUserLevel.setText(levelNum);
            tvUserLevel.setPadding(_10dp, paddingT, 0, 0);
        }
    }
}
