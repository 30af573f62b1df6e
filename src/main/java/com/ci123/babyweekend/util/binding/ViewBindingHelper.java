/*
 * Fills fields marked with @ViewBinding by reflection. For each such field declared on the
 * target's class, it finds the view with the annotation's id inside a root view and assigns that
 * view to the field. The Activity and Fragment overloads only choose the root (the window's decor
 * view or the fragment's view) and then delegate to inject(View, Object).
 */
package com.ci123.babyweekend.util.binding;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ci123.babyweekend.StringHelper;
import com.ci123.babyweekend.util.LogUtils;

import java.lang.reflect.Field;

/**
 * 变量绑定工具类
 */
public class ViewBindingHelper {
    private static final String TAG = "ViewBindingHelper";

    /**
     * 初始化一个Activity（即时初始化，不要跨时刻使用）
     * 使用条件：Activity.setContentView 之后
     * @param activity 要初始化的Activity
     */
    public static void inject(Activity activity) {
        inject(activity.getWindow().getDecorView(), activity);
    }

    /**
     * 初始化一个view（即时初始化，不要跨时刻使用）
     * 通过反射机制将view中对应id的子view赋予带有@ViewBinding注解的field
     * @param view 需要初始化的view
     * @param activity 多为this
     */
    public static void inject(View view, Object activity) {
        if (view == null || activity == null) {
            LogUtils.e(TAG, "Null given parameters.");
            return;
        }
        LogUtils.i(TAG, "Let's inject... @" + activity.toString());
        // getDeclaredFields covers this exact class, private fields included, but no fields
        // inherited from a superclass.
        Field[] fields = activity.getClass().getDeclaredFields();
        for (Field field :
                fields) {
            if (field.getAnnotation(ViewBinding.class) != null) {
                View _field = view.findViewById(field.getAnnotation(ViewBinding.class).value());
                // A missing id leaves the field at its old value and only logs an error.
                if (_field == null) {
                    LogUtils.e(TAG, "We cannot find the specific view. NullPointerException might occur in RUNTIME.");
                } else {
                    // Needed so private fields can be written.
                    field.setAccessible(true);
                    try {
                        field.set(activity, _field);
                    } catch (IllegalAccessException e) {
                        LogUtils.e(TAG, "The id of " + _field.toString() + " is illegal.");
                        LogUtils.e(TAG, StringHelper.getNonNullStr(e.getMessage(), ""));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化一个fragment（即时初始化，不要跨时刻使用）
     * 使用条件：Fragment.onViewCreated 之后
     * @param fragment 要初始化的fragment
     */
    public static void inject(Fragment fragment) {
        if (fragment == null) {
            Log.e("ViewBindingHelper", "Null given fragment.");
            return;
        }
        // getView is null before the fragment's view is created or after it is destroyed; the null
        // check in inject(View, Object) then logs and returns.
        inject(fragment.getView(), fragment);
    }
}
