/*
 * Integer msg.what codes that LoginHandler switches on: two for quick login and two for
 * third-party login.
 */
package com.ci123.babyweekend.login.handler;

public final class LoginMessage {

    public static final int MSG_QUICK_LOGIN_FAILURE = 0;
    public static final int MSG_QUICK_LOGIN_SUCCESSFULLY = 1;
    public static final int MSG_LOGIN_BY_THIRD_PARTY_FAILURE = 100;
    public static final int MSG_LOGIN_BY_THIRD_PARTY_SUCCESSFULLY = 200;
}
