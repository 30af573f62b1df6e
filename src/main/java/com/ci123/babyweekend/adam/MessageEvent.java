/*
 * Carries one immutable string from an EventBus poster to its subscribers; the poster fixes it
 * when constructing the event.
 */
package com.ci123.babyweekend.adam;

/**
 * EventBus event carrying a short message; WXPayEntryActivity posts the WeChat pay result code
 * with it and MyBoxActivity hands that to the web page.
 */
public class MessageEvent {

    private final String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
