/*
 * Wraps an Android Message as a DataTransaction over its Bundle. Once anything has been written,
 * the first read returns the data and recycles the message. After that, reads return null and
 * writes throw IllegalStateException. If nothing was ever written, reads only return the data and
 * leave the message alone.
 */
package com.ci123.babyweekend.async.data

import android.os.Bundle
import android.os.Message

class AutoRecyclingMessage private constructor(msg: Message) : DataTransaction<Bundle?> {

	companion object {
		private const val TAG = "AutoRecyclingMessage"

		const val KEY_DEFAULT_STRING = "key_default_str"

		@JvmStatic
		fun wrap(msg: Message): AutoRecyclingMessage {
			return AutoRecyclingMessage(msg)
		}
	}

	var message: Message? = msg
		set(value) {
			field = value
			// Assigning null marks the wrapper recycled. Any non-null assignment clears that flag
			// again.
			isRecycled = value == null
		}
	private var hasWritten = false
	private var isRecycled = false

	/**
	 * 若已写入过数据，读取后消息会被回收
	 * @return 若已回收，返回null；否则返回消息携带的数据（可能为null）
	 * */
	override fun read(): Bundle? {
		return if (isRecycled) {
			null
		} else {
			// The Bundle reference is taken before recycle() runs, so the final read still hands
			// it to the caller.
			message?.data.also {
				if (hasWritten) {
					message?.apply {
						recycle()
						isRecycled = true
						message = null
					}
				}
			}
		}
	}

	override fun write(dat: Bundle?) {
		if (isRecycled) {
			throw IllegalStateException("The message has been recycled.")
		}
		message?.data = dat
		hasWritten = true
	}

	/**
	 * 读取预置的字符串内容
	 * @return 见[read]
	 * */
	fun readString(): String? {
		return read()?.getString(KEY_DEFAULT_STRING)
	}

	/**
	 * 写入字符串内容
	 * @param dat 可null
	 * */
	fun write(dat: String?) {
		// Existing keys are kept by reusing the current Bundle. A new Bundle is made only when
		// getData returns null.
		val data = getData() ?: Bundle()
		data.putString(KEY_DEFAULT_STRING, dat)
		write(data)
	}

	/**
	 * 获取消息的基本有效数据
	 * */
	fun getData(): Bundle? {
		return message?.data
	}
}
