/*
 * Holds five strings that describe the device and the build. @JSONField binds each one to a
 * snake_case JSON key, so the wire names stay fixed whatever the Java names are. Nothing here
 * fills the fields, so each stays null until its setter runs. By default fastjson leaves null
 * fields out when it writes.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Describes this device and app build; recorded at launch and sent with feedback.
 */
public class DeviceInfoVo {
    @JSONField(name = "client_type")
    private String clientType;
    @JSONField(name = "client_version")
    private String clientVersion;
    @JSONField(name = "client_model")
    private String clientModel;
    @JSONField(name = "app_version")
    private String appVersion;
    /**
     * The key is imei_id, not the field name imeiId, so changing either side alone breaks the
     * match.
     */
    @JSONField(name = "imei_id")
    private String imeiId;

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getClientModel() {
        return clientModel;
    }

    public void setClientModel(String clientModel) {
        this.clientModel = clientModel;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getImeiId() {
        return imeiId;
    }

    public void setImeiId(String imeiId) {
        this.imeiId = imeiId;
    }
}
