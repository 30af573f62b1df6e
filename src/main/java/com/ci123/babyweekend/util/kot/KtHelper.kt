/*
 * Holds Kotlin helpers, exposed to Java as KotlinCompat, for starting activities with a slide-in
 * transition, opening a store page, checking whether a package is present, and small string and
 * arithmetic tasks. The Activity and Context extensions delegate to two top-level starters. Each
 * starter builds an Intent, lets the caller fill it, and checks that it resolves, toasting a
 * message through MainHandlerGlobal if it does not. It applies the transition only when the caller
 * is an Activity.
 */
@file:JvmName("KotlinCompat")

package com.ci123.babyweekend.util.kot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.annotation.AnimRes
import com.ci123.babyweekend.R
import com.ci123.babyweekend.util.LogUtils
import com.ci123.babyweekend.util.MainHandlerGlobal

const val DEFAULT_MSG = "未找到对应的Activity!"

// Begin:启动当前上下文下的Activity

inline fun<reified T> Activity.goToActivity(
    @AnimRes animIn: Int = R.anim.right_slide_in,
    optional: (Bundle) -> Unit
) {
    startActivity<T>(this, animIn, optional)
}

inline fun<reified T> Context.goToActivity(optional: (Bundle) -> Unit) {
    startActivity<T>(this, R.anim.right_slide_in, optional)
}

/**
 * Reified T lets the Intent target T::class.java, which requires inline, so each call site gets a
 * copy of this body.
 */
inline fun<reified T> startActivity(
    context: Context, @AnimRes animIn: Int = R.anim.right_slide_in,
    optional: (Bundle) -> Unit
) {
    val isAct = context is Activity
    val intent = Intent(context, T::class.java)
    // A non-Activity context has no task to join, so NEW_TASK is added before starting.
    if (!isAct) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    // A fresh Bundle is always attached, even if the caller puts nothing in it.
    val exra = Bundle()
    optional(exra)
    intent.putExtras(exra)

    // Checking resolution first avoids ActivityNotFoundException; on failure it toasts and returns
    // without starting anything.
    if (intent.resolveActivity(context.packageManager) == null) {
        MainHandlerGlobal.retrieve().toast(DEFAULT_MSG)
        return
    }

    context.startActivity(intent)
    // The transition override exists only on Activity, and the exit animation is fixed to
    // right_slide_none.
    if(isAct) {
        val act = context as Activity
        act.overridePendingTransition(
            animIn, // 进入动画
            R.anim.right_slide_none // 退出动画
        )
    }
}

fun Activity.goToActivityByCustomizedIntent(
    @AnimRes animIn: Int = R.anim.right_slide_in,
    msg: String = DEFAULT_MSG,
    optional: (Intent) -> Unit
) {
    startActivityByCustomizedIntent(this, animIn, msg, optional)
}

fun Context.goToActivityByCustomizedIntent(
       msg: String = DEFAULT_MSG, optional: (Intent) -> Unit
) {
    // Named arguments skip animIn so its default applies, though a plain Context never animates
    // anyway.
    startActivityByCustomizedIntent(this, msg = msg, optional = optional)
}


fun startActivityByCustomizedIntent(
    context: Context, @AnimRes animIn: Int = R.anim.right_slide_in, msg: String = DEFAULT_MSG,
    optional: (Intent) -> Unit
) {
    val main = MainHandlerGlobal.retrieve()
    val isAct = context is Activity
    // The Intent starts empty, so optional must set a component or an action and data, or
    // resolution fails and msg is toasted.
    val intent = Intent()
    if (!isAct) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    optional(intent)

    if (intent.resolveActivity(context.packageManager) == null) {
        main.toast(msg)
        return
    }

    context.startActivity(intent)
    if (isAct) {
        val act = context as Activity
        act.overridePendingTransition(
            animIn,// 进入动画
            R.anim.right_slide_none // 退出动画
        )
    }
}


inline fun Int.mod(another: Int) = this % another
// 辗转相除法求公约数
tailrec fun gcd(a: Int, b: Int): Int {
    val res = a.mod(b)
    // The tail call becomes a loop; b must be nonzero or % throws. For example, gcd(12, 18)
    // becomes gcd(18, 12), then gcd(12, 6), where the remainder is 0 and it returns 6.
    return if (res != 0) gcd(b, res) else b
}

// End:启动当前上下文中的Activity

// Begin:Go to App Store

fun Activity.goToAppStore(pkgName: String) {
    openAppStore(this, pkgName)
}

fun Context.goToAppStore(pkgName: String) {
    openAppStore(this, pkgName)
}

fun openAppStore(context: Context, pkgName: String) {
    startActivityByCustomizedIntent(context, msg = "应用市场无法打开") {
        // If no app handles the market URI, the given message is toasted instead of starting
        // anything.
        val uri = Uri.parse("market://details?id=$pkgName")
        it.apply {
            action = Intent.ACTION_VIEW
            data = uri
        }
    }
}

// End: Go to App Store

// Begin:判断当前设备是否安装了某个应用
inline fun Context.hasInstalledApp(pkgName: String): Boolean {
    return hasInstalled(this, pkgName)
}

fun hasInstalled(context: Context, pkgName: String): Boolean {
    val installList: List<PackageInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        LogUtils.d("申请了应用列表", "1")
        context.packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES)
    } else {
        LogUtils.d("申请了应用列表", "2")
        context.packageManager.getInstalledPackages(PackageManager.MATCH_UNINSTALLED_PACKAGES)
    }

    // Scans the whole list linearly and returns true on the first exact name match;
    // MATCH_UNINSTALLED_PACKAGES also includes packages removed but with data kept.
    installList.forEach {
        if (it.packageName == pkgName) return true
    }

    return false
}
// End:判断当前设备是否安装了某个应用

// Begin:字符串通用操作

// 删除最后一个字符
fun StringBuilder.deleteLast(): StringBuilder = deleteCharAt(this.toString().length - 1)
// 使用infix关键字连接字符串
infix fun String.and(other: String): String = this + other

// 变成可变对象StringBuilder
fun String.mutate(): StringBuilder = StringBuilder(this)
// Java调用：KotlinCompat.mutableString(str)
fun mutableString(s: String): StringBuilder = s.mutate()
// 变成线程安全的StringBuffer对象
fun String.mutateSafely(): StringBuffer = StringBuffer(this)

// End:字符串通用操作
