/*
 * Adapts the auth helper's TokenResultListener to ITokenResult. Each raw JSON result is parsed
 * into a TokenRet with fastjson, and results that cannot be parsed are dropped. Success forwards
 * only the token string. Failure forwards the whole raw string, except results with code "700000",
 * which are not forwarded at all. Nothing is delivered until setTokenResultListener has been
 * called.
 */
package com.ci123.babyweekend.login.core;

import com.alibaba.fastjson.JSON;
import com.ci123.babyweekend.login.interfaces.ITokenResult;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;

public class TokenResult implements TokenResultListener {
    private ITokenResult iTokenResult;

    TokenResult(){}

    @Override
    public void onTokenSuccess(String s) {
        TokenRet tokenRet = this.retrieveTokenRet(s);
        if (tokenRet == null) {
            return;
        }
        String token = tokenRet.getToken();
        if (this.iTokenResult != null) {
            this.iTokenResult.onTokenSuccess(token);
        }
    }

    void setTokenResultListener(ITokenResult result) {
        this.iTokenResult = result;
    }

    @Override
    public void onTokenFailed(String s) {
        TokenRet tokenRet = this.retrieveTokenRet(s);
        if (tokenRet == null) {
            return;
        }
        if (this.iTokenResult != null
                && !"700000".equals(tokenRet.getCode())) {
            this.iTokenResult.onTokenFailed(s);
        }
    }

    /**
     * Returns null when parsing throws, and both callbacks treat null as a result to ignore.
     */
    private TokenRet retrieveTokenRet(String s) {
        TokenRet tokenRet = null;
        try {
            tokenRet = JSON.parseObject(s, TokenRet.class);
        } catch (Exception pe) {
            pe.printStackTrace();
        }
        return tokenRet;
    }
}
