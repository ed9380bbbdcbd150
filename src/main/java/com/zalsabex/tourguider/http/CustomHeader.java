/*
 * Builds the header map shared by requests from static client defaults plus a per-request token.
 * initDefaultHeader stores the defaults in static fields, and each new CustomHeader copies them
 * into its own fields when it is constructed. The fluent setters override single values for one
 * request, and build writes only the values that are neither null nor empty. initDefaultHeader
 * must be called before instances are created, because an instance made earlier keeps null values
 * and omits those headers.
 */
package com.zalsabex.tourguider.http;

import com.zalsabex.tourguider.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 自定义请求头
 * 用于生成各个请求中共同的请求头信息
 */
public class CustomHeader {

    /**
     * Static defaults shared by all instances, read only when an instance is constructed.
     */
    private static String defaultClientVersion;     // 客户端版本;
    private static String defaultClientModel;       // 客户端型号
    private static String defaultAppVersion;        // 应用版本
    private static String defaultImeiId;            // 手机imei号码

    /**
     * A later call affects only instances created afterwards, not ones that already exist.
     */
    public static void initDefaultHeader(
            String clientVersion,
            String clientModel,
            String appVersion,
            String imeiId) {
        defaultClientVersion    = clientVersion;
        defaultClientModel      = clientModel;
        defaultAppVersion       = appVersion;
        defaultImeiId           = imeiId;
    }

    private String token;                           // 令牌

    /**
     * Sent as "android" unless clientType overrides it.
     */
    private String clientType = "android";          // 这里直接写死

    /**
     * These initializers copy the static defaults at construction, so each instance keeps its own
     * values afterwards.
     */
    private String clientVersion = defaultClientVersion;    // 客户端版本;
    private String clientModel = defaultClientModel;        // 客户端型号
    private String appVersion = defaultAppVersion;          // 应用版本
    private String imeiId = defaultImeiId;                  // 手机imei号码


    /*
     * 链式调用编写方法：开始
     */

    public CustomHeader token(String token) {
        this.token = token;
        return this;
    }

    public CustomHeader clientType(String clientType) {
        this.clientType = clientType;
        return this;
    }

    public CustomHeader clientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public CustomHeader clientModel(String clientModel) {
        this.clientModel = clientModel;
        return this;
    }

    public CustomHeader appVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public CustomHeader imeiId(String imeiId) {
        this.imeiId = imeiId;
        return this;
    }

    /*
 * 链式调用编写方法：结束
 */

    /**
     * 生成Header，整个方法链式调用终点
     * @return Map<String, String> 请求头
     */
    public Map<String, String> build() {
        // A new map is built on every call; for example, with a token set and imeiId null, it
        // holds D-ACCESS-TOKEN but no D-IMEI-ID.
        Map<String, String> header = new HashMap<>();

        if (!StringUtil.isNullOrEmpty(token)) {
            header.put("D-ACCESS-TOKEN", token);
        }

        if (!StringUtil.isNullOrEmpty(clientType)) {
            header.put("D-CLIENT-TYPE", clientType);
        }

        if (!StringUtil.isNullOrEmpty(clientVersion)) {
            header.put("D-CLIENT-VERSION", clientVersion);
        }

        if (!StringUtil.isNullOrEmpty(clientModel)) {
            header.put("D-CLIENT-MODEL", clientModel);
        }

        if (!StringUtil.isNullOrEmpty(appVersion)) {
            header.put("D-APP-VERSION", appVersion);
        }

        if (!StringUtil.isNullOrEmpty(imeiId)) {
            header.put("D-IMEI-ID", imeiId);
        }
        return header;
    }
}
