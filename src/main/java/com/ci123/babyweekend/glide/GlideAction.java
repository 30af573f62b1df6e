/*
 * A callback interface whose default methods log the call and hand back the given Glide
 * RequestBuilder unchanged. An implementation overrides an overload to change the request; the
 * second overload also receives a CenterCropRoundedCornersTransform.
 */
package com.ci123.babyweekend.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.ci123.babyweekend.util.LogUtils;

public interface GlideAction {
  String TAG = "GlideAction";

  /**
   * 获取requestBuilder对象，供外界调用
   *
   * @param requestBuilder requestBuilder对象
   * @return requestBuilder对象
   */
  default RequestBuilder<Drawable> fun(RequestBuilder<Drawable> requestBuilder) {
    LogUtils.e(TAG, "invoke fun(RequestBuilder<Drawable> requestBuilder).");
    return requestBuilder;
  }

  /**
   * 获取requestBuilder对象，供外界调用
   *
   * @param requestBuilder requestBuilder对象
   * @param transform      transform对象
   * @return requestBuilder对象
   */
  default RequestBuilder<Drawable> fun(RequestBuilder<Drawable> requestBuilder, CenterCropRoundedCornersTransform transform) {
    // This default ignores the transform argument and returns the builder as given.
    LogUtils.e(TAG, "invoke fun(RequestBuilder<Drawable> requestBuilder).");
    return requestBuilder;
  }
}
