/*
 * Holds two mutable flags about a phone login: whether it succeeded, which is fixed at
 * construction, and whether it was cancelled, which stays false until setCancelLoginByPhone is
 * called.
 */
package com.ci123.babyweekend.login.event;

public class LoginByPhoneEvent {

    private boolean cancelLoginByPhone;
    private boolean isSuccessful;

    public LoginByPhoneEvent(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    public boolean isCancelLoginByPhone() {
        return cancelLoginByPhone;
    }

    public void setCancelLoginByPhone(boolean cancelLoginByPhone) {
        this.cancelLoginByPhone = cancelLoginByPhone;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public void setSuccessful(boolean successful) {
        isSuccessful = successful;
    }

    @Override
    public String toString() {
        // Both flags appear by name in the output, so a logged event shows its full state.
        return "LoginByPhoneEvent{" +
                "cancelLoginByPhone=" + cancelLoginByPhone +
                ", isSuccessful=" + isSuccessful +
                '}';
    }
}
