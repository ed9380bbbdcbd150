package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Answer of a poster upload: the url the stored poster is served under.
 */
public class UploadPosterResponse {
    @JSONField(name = "img_url")
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
