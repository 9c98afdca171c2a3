/*
 * Stand-in for the WeChat open SDK (not the vendor's code): receives the reply of a WeChat sign-in
 * as the JSON of the token reply {access_token, expires_in, openid} and of the user's info
 * {openid, nickname, headimgurl}.
 */
package com.tencent.mm.opensdk.openapi;

public interface IWXAPIEventHandler {
    void onResp(String tokenJson, String userInfoJson);
}
