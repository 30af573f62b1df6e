/*
 * Holds one flag, isLogout; equality and copy work on it alone.
 */
package com.ci123.babyweekend.home.event

data class LogoutEvent(val isLogout: Boolean)
