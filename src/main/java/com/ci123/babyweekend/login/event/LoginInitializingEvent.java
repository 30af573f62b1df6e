/*
 * Carries no data; only its type, and the toString used in logs, matter to receivers.
 */
package com.ci123.babyweekend.login.event;

/**
 * Event about the one-click login page being prepared (LoginRouterSinceV253 shows it in debug
 * builds).
 */
public class LoginInitializingEvent {

    @Override
    public String toString() {
        return "LoginInitializingEvent{}";
    }
}
