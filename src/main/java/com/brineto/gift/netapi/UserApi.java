/*
 * Account endpoints under /user: profile read and update, logout, registration, login,
 * login-or-register, SMS code and third-party login. Only profile uses GET; every other call POSTs
 * through the two-argument startRequest. The calls that run before a session exists (ral, lor,
 * both code overloads, login and unionLogin) add needToken(false) to their ParamBuild. login, lor
 * and unionLogin also append ParamBuild.getCommonUrlParams() to the URL and declare
 * UnsupportedEncodingException.
 */
package com.brineto.gift.netapi;

import com.android.volley.Request.Method;
import com.brineto.gift.consts.Consts;
import com.brineto.gift.netapi.request.BrinetoRequest;
import com.brineto.gift.netapi.request.BrinetoResponse;
import com.brineto.gift.netapi.request.ParamBuild;

import java.io.UnsupportedEncodingException;

public class UserApi extends BaseApi {


    final private static String base = "/user";
    
    /**
     * Not prefixed with base, so unionLogin targets Consts.host + /tp/lor.
     */
    final  String unionLogin = "/tp/lor";
    final  String login = base + "/login";
    final  String code = base + "/code";
    final String logout = base + "/logout";
    
    final  String lor = base + "/lor";
    final  String ral = base + "/ral";
    final  String profile = base + "/profile";
    
    final  String profileUpdate = base + "/profile/update";
    
    
    
    /**
     * 查询用户信息
     * @return
     */
    public BrinetoRequest profile(Listener<BrinetoResponse> listener) {
        // Sends no parameters, unlike profileUpdate, which is a POST.
        ParamBuild pb = ParamBuild.create();
        String url = Consts.host + profile;
        return startRequest(Method.GET, url, pb, listener);
    }
    
    /**
     * 修改用户信息
     * @param name
     * @param avatar
     * @return
     */
    public BrinetoRequest profileUpdate(String name, String avatar, Listener<BrinetoResponse> listener) {
        // Both name and avatar are always added, even when the caller means to change only one.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.name, name).add(ApiKeys.avatar, avatar);
        String url = Consts.host + profileUpdate;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 退出登录
     * @return
     */
    public BrinetoRequest logout(Listener<BrinetoResponse> listener) {
        ParamBuild pb = ParamBuild.create();
        String url = Consts.host + logout;
        // logout does not call needToken(false), unlike the pre-login calls.
        return startRequest(url, pb, listener);
    }
    
    /**
     * 注册帐号
     * @param name
     * @param pwd
     * @param code
     * @return
     */
    public BrinetoRequest ral(String name, String pwd, String code, Listener<BrinetoResponse> listener) {
        // name is sent under the phone key and pwd under npwd; needToken(false) is set because
        // registration happens before login.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.phone, name).add(ApiKeys.npwd, pwd).add(ApiKeys.code, code).needToken(false);
        String url = Consts.host + ral;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 注册/登陆联合接口
     */
    public BrinetoRequest lor(String name, String pwd, String code, Listener<BrinetoResponse> listener) throws UnsupportedEncodingException {
        ParamBuild pb = ParamBuild.create().add(ApiKeys.phone, name).add(ApiKeys.pwd, pwd).add(ApiKeys.code, code).needToken(false);
        // The URL becomes Consts.host + /user/lor followed by the common URL parameters, while
        // phone, pwd and code go through the ParamBuild.
        String url = Consts.host + lor + ParamBuild.getCommonUrlParams();
        return startRequest(url, pb, listener);
    }
    
    /**
     * 获取验证码
     * @param phoneNum
     * @return
     */
    public BrinetoRequest code(String phoneNum, Listener<BrinetoResponse> listener) {
        // Sends only the phone number; the overload below also adds channel.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.phone, phoneNum).needToken(false);
        String url = Consts.host + code;
        return startRequest(url, pb, listener);
    }
    
    public BrinetoRequest code(String phoneNum, String channel, Listener<BrinetoResponse> listener) {
        // Identical to the one-argument form except for the extra channel parameter.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.phone, phoneNum).add(ApiKeys.channel, channel).needToken(false);
        String url = Consts.host + code;
        return startRequest(url, pb, listener);
    }
    
    /**
     * 登陆接口
     * @param name
     * @param pwd
     * @return
     */
    public BrinetoRequest login(String name, String pwd, Listener<BrinetoResponse> listener) throws UnsupportedEncodingException {
        // Same as lor without a code, sent to /user/login.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.phone, name).add(ApiKeys.pwd, pwd).needToken(false);
        String url = Consts.host + login + ParamBuild.getCommonUrlParams();
        return startRequest(url, pb, listener);
    }
    
    /**
     * 第三方联合登陆接口
     * @param openId
     * @param sign
     * @param name
     * @param avatar
     * @return
     */
    public BrinetoRequest unionLogin(String openId, String sign, String name, String avatar, Listener<BrinetoResponse> listener) throws UnsupportedEncodingException {
        // openId, sign, name and avatar are all added, and the common URL parameters are appended
        // as in login.
        ParamBuild pb = ParamBuild.create().add(ApiKeys.openId, openId).add(ApiKeys.sign, sign).add(ApiKeys.name, name).add(ApiKeys.avatar, avatar).needToken(false);
        String url = Consts.host + unionLogin + ParamBuild.getCommonUrlParams();
        return startRequest(url, pb, listener);
    }
}
