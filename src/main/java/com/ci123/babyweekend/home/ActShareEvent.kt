/*
 * Pairs an ActShareEventType with a source string as one value.
 */
package com.ci123.babyweekend.home

data class ActShareEvent(val eventType: ActShareEventType, val source: String)
