/*
 * Holds an image URL and the id of its meeting, which fastjson reads and writes under the
 * snake_case keys img_url and meeting_id.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

public class ImageVo {
    @JSONField(name = "img_url")
    private String imgUrl;
    @JSONField(name = "meeting_id")
    private int meetingId;


    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }
}
