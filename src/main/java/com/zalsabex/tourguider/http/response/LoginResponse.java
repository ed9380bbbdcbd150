package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Answer of both login calls; it becomes the stored SessionVo.
 */
public class LoginResponse {
    @JSONField(name = "access_token")
    private String accessToken;
    @JSONField(name = "sso_id")
    private String ssoId;
    private int status;
    @JSONField(name = "user_id")
    private int userId;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getSsoId() {
        return ssoId;
    }

    public void setSsoId(String ssoId) {
        this.ssoId = ssoId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
