/*
 * Requests runtime permissions through a fluent builder, whose host, request code, permissions and
 * rationale are consumed by request(). request() checks each permission and reports at once if all
 * are held. Otherwise it may first show the rationale dialog, then asks the system through the
 * Fragment or Activity API that matches the host. The system's answer comes back to the host,
 * which must forward it to the static onRequestPermissionsResult. Both paths report through the
 * host's PermissionCallback; a host without it gets no callback.
 */
package com.ci123.babyweekend.easypermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 运行时权限申请：
 * EasyPermission.with(activity|fragment).addRequestCode(code).permissions(...).rationale(...).request();
 * 宿主实现 PermissionCallback，并在 onRequestPermissionsResult 中转交给
 * EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults)。
 */
public class EasyPermission {

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode, List<String> perms);

        void onPermissionDenied(int requestCode, List<String> perms);
    }

    /**
     * An Activity or a Fragment; the with() overloads allow no other kind.
     */
    private final Object host;
    private int requestCode;
    /**
     * Empty by default, so request() with no permissions finds nothing denied and reports success
     * with an empty list.
     */
    private String[] permissions = new String[0];
    private String rationale;

    private EasyPermission(Object host) {
        this.host = host;
    }

    public static EasyPermission with(Activity activity) {
        return new EasyPermission(activity);
    }

    public static EasyPermission with(Fragment fragment) {
        return new EasyPermission(fragment);
    }

    public EasyPermission addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public EasyPermission permissions(String... permissions) {
        this.permissions = permissions == null ? new String[0] : permissions;
        return this;
    }

    public EasyPermission rationale(String rationale) {
        this.rationale = rationale;
        return this;
    }

    /**
     * 全部已授予时直接回调 onPermissionGranted；否则（需要时先用 rationale 说明原因）向系统申请
     */
    public void request() {
        // A Fragment that is not attached to an activity gives null, and the request ends with no
        // callback at all.
        final Activity activity = getActivity(host);
        if (activity == null) {
            return;
        }
        List<String> denied = findDenied(activity, permissions);
        if (denied.isEmpty()) {
            // The granted list holds every requested permission, since all were already held.
            callGranted(host, requestCode, new ArrayList<>(Arrays.asList(permissions)));
            return;
        }
        final String[] toRequest = denied.toArray(new String[0]);
        // The dialog appears only when the rationale is non-empty and the system says at least one
        // missing permission needs explaining. Otherwise the request goes straight to the system.
        if (rationale != null && rationale.length() > 0 && shouldShowRationale(host, activity, toRequest)) {
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestFromSystem(host, activity, toRequest, requestCode);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel reports the missing permissions as denied without asking the
                            // system.
                            callDenied(host, requestCode, new ArrayList<>(Arrays.asList(toRequest)));
                        }
                    })
                    .show();
            return;
        }
        requestFromSystem(host, activity, toRequest, requestCode);
    }

    /**
     * 宿主的 onRequestPermissionsResult 中调用：把结果分成已授予、被拒绝两组回调给宿主
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // Results are matched to permissions by index; a permission with no result entry counts as
        // denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // Any denial reports only the denied permissions, so the granted ones in a mixed answer
        // are not reported. For example, [CAMERA, RECORD_AUDIO] with [GRANTED, DENIED] gives
        // onPermissionDenied with [RECORD_AUDIO]. Empty arrays also end in onPermissionDenied,
        // with an empty list.
        if (denied.isEmpty() && !granted.isEmpty()) {
            callGranted(host, requestCode, granted);
        } else {
            callDenied(host, requestCode, denied);
        }
    }

    private static List<String> findDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static boolean shouldShowRationale(Object host, Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // A Fragment host is asked through the fragment's own rationale check.
            boolean show = host instanceof Fragment
                    ? ((Fragment) host).shouldShowRequestPermissionRationale(permission)
                    : ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (show) {
                return true;
            }
        }
        return false;
    }

    private static void requestFromSystem(Object host, Activity activity, String[] permissions, int requestCode) {
        // A Fragment host requests through its own method, so the system's answer goes to the
        // fragment's onRequestPermissionsResult rather than the activity's.
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(permissions, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static Activity getActivity(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        return null;
    }

    /**
     * A host that does not implement PermissionCallback is skipped silently, here and in
     * callDenied.
     */
    private static void callGranted(Object host, int requestCode, List<String> perms) {
        if (host instanceof PermissionCallback) {
            ((PermissionCallback) host).onPermissionGranted(requestCode, perms);
        }
    }

    private static void callDenied(Object host, int requestCode, List<String> perms) {
        if (host instanceof PermissionCallback) {
            ((PermissionCallback) host).onPermissionDenied(requestCode, perms);
        }
    }
}
