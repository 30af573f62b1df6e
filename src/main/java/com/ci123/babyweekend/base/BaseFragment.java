/*
 * Fragment base that reports Umeng page start and end only while the fragment is both resumed and
 * marked visible by setUserVisibleHint. hasStarted blocks duplicate starts and blocks ends with no
 * earlier start, because visibility hints and lifecycle callbacks can arrive in either order.
 */
package com.ci123.babyweekend.base;

import android.util.Log;

import androidx.fragment.app.Fragment;

import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment {

    private boolean hasStarted;

    private boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            hasStarted = true;
            MobclickAgent.onPageStart(getClass().getCanonicalName());
        } else {
            if (hasStarted) {
                hasStarted = false;
                MobclickAgent.onPageEnd(getClass().getCanonicalName());
            }
        }
        Log.i("BaseFragment", getClass().getSimpleName() + " -> " + "setUserVisibleHint -> isVisible = " + isVisible + ", hasStarted = " + hasStarted);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("BaseFragment", getClass().getSimpleName() + " -> " + "onResume");
        // Example: a hint of true arrives first and starts the page, so the following onResume
        // sees hasStarted already true and does nothing.
        if (isVisible & !hasStarted) {
            hasStarted = true;
            MobclickAgent.onPageStart(getClass().getCanonicalName());
        }
    }


    public void onPause() {
        super.onPause();
        // Ends only while visible, and clearing hasStarted means a later hint of false skips a
        // second onPageEnd.
        if (isVisible) {
            hasStarted = false;
            MobclickAgent.onPageEnd(getClass().getCanonicalName());
        }
        Log.i("BaseFragment", getClass().getSimpleName() + " -> " + "onPause -> hasStarted = " + hasStarted);
    }

}
