/* Stand-in for the Aliyun one-tap phone sign-in SDK (com.mobile.auth.gatewayauth, distributed only as
   AAR files, not by any registry): the token result, a bean read from the listener's JSON with fastjson. */
package com.mobile.auth.gatewayauth.model;

public class TokenRet {

    /**
     * Only code, msg and token are kept; the real TokenRet also has fields such as vendorName and
     * requestId, which fastjson skips here.
     */
    private String code;
    private String msg;
    private String token;

    public TokenRet() {
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
