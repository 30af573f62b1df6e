package com.ci123.babyweekend.login;

import com.ci123.babyweekend.LoginActivity;

/**
 * The normal login page shown when the one-click (carrier token) login is not available or its
 * token failed (LoginHelper.goToNormalLoginPage): the same phone + SMS code / WeChat / QQ screen
 * as {@link LoginActivity}, with the same extras.
 */
public class TokenFailedLoginActivity extends LoginActivity {
}
