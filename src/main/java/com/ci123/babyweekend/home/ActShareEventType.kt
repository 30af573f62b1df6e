/*
 * Lists the two kinds that ActShareEvent carries in eventType.
 */
package com.ci123.babyweekend.home

enum class ActShareEventType {
    NEED_TO_POP,
    NOT_TO_POP
}
