/*
 * Keeps one shared default MMKV instance, created on first access under a lock.
 */
package com.ci123.babyweekend.util.kot

import com.tencent.mmkv.MMKV
import kotlin.LazyThreadSafetyMode

// 有锁的懒加载默认MMKV实例
class MMKVGlobal {
    companion object {
        val instance: MMKV by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MMKV.defaultMMKV()
        }
    }
}
