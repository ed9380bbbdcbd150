/*
 * Carries one meeting's summary for a list: its id, image URL, subject, applicant count and
 * status, each exposed through a plain getter and setter.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 会议在列表中的基本信息
 */

public class MeetingBaseInfoVo {
    @JSONField(name = "meeting_id")
    private int meetingId;
    /**
     * The JSON key is meeting_img_url while the field is meetingImg, so renaming the field leaves
     * the serialized key unchanged.
     */
    @JSONField(name = "meeting_img_url")
    private String meetingImg;
    @JSONField(name = "meeting_subject")
    private String meetingSubject;
    @JSONField(name = "apply_num")
    private int applyNum;
    /**
     * Has no JSONField annotation, so fastjson uses the default property name, status.
     */
    private int status;

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public String getMeetingImg() {
        return meetingImg;
    }

    public void setMeetingImg(String meetingImg) {
        this.meetingImg = meetingImg;
    }

    public String getMeetingSubject() {
        return meetingSubject;
    }

    public void setMeetingSubject(String meetingSubject) {
        this.meetingSubject = meetingSubject;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
