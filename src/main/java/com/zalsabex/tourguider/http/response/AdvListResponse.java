/*
 * Holds the list of ImageVo items that fastjson reads from the "ad_images" key of a response body.
 */
package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalsabex.tourguider.vo.ImageVo;

import java.util.List;

public class AdvListResponse {
    @JSONField(name = "ad_images")
    private List<ImageVo> adImages;

    public List<ImageVo> getAdImages() {
        return adImages;
    }

    public void setAdImages(List<ImageVo> adImages) {
        this.adImages = adImages;
    }
}
