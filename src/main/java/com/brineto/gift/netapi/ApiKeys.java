/*
 * String constants naming the parameter keys that the API classes pass to ParamBuild.add, so each
 * key's spelling is kept in one place. As interface members every field is implicitly public
 * static final, and each value is spelled exactly like its field name. Renaming a field without
 * touching its string therefore leaves the key that is sent unchanged.
 */
package com.brineto.gift.netapi;

public interface ApiKeys {
    public String articles = "articles";
    public String category = "category";
    public String token = "token";
    public String id = "id";
    public String isEnd = "isEnd";
    public String data = "data";
    public String scene = "scene";
    public String code = "code";
    public String type = "type";
    public String articleId = "articleId";
    public String kw = "kw";
    public String ct = "ct";
    public String len = "len";
    public String aid = "aid";
    public String cid = "cid";
    public String page = "page";
    public String phone = "phone";
    /**
     * UserApi.ral sends the password under npwd, while login and lor send it under pwd.
     */
    public String npwd = "npwd";
    public String pwd = "pwd";
    public String name = "name";
    public String score = "score";
    public String content = "content";
    public String cv = "cv";
    public String os = "os";
    public String it = "it";
    public String from = "from";
    public String url = "url";
    public String imei = "imei";
    public String mac = "mac";
    public String vendor = "vendor";
    public String openId = "openId";
    public String sign = "sign";
    public String ptype = "ptype";
    public String avatar = "avatar";
    public String uuid = "uuid";
    public String android = "android";
    public String av = "av";
    public String client = "client";
    public String channel = "channel";
    public String clientId = "clientId";
    public String env = "env";
}
