package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Profile of a user: the name to show, the sex and the kind of account.
 */
public class UserInfoResponse {
    @JSONField(name = "nick_name")
    private String nickName;
    private int sex;
    @JSONField(name = "user_type")
    private int userType;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
