/*
 * An immutable event: its result code is set once in the constructor, and toString prints it for
 * logs.
 */
package com.ci123.babyweekend.login.event;

/**
 * Posted when a login finished and the login pages should close; carries the result code the
 * login screen returns to its caller (1 = logged in).
 */
public class LoginBackPressedEvent {

    private final int resultCode;

    public LoginBackPressedEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "LoginBackPressedEvent{" +
                "resultCode=" + resultCode +
                '}';
    }
}
