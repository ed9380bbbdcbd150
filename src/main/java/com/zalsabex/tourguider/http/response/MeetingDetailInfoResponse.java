/*
 * Holds one meeting's detail as fastjson maps it from the server's snake_case keys onto these
 * fields through the setters. Keys that are absent leave the strings null and the numbers 0.
 */
package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Detail of one meeting.
 */
public class MeetingDetailInfoResponse {
    @JSONField(name = "meeting_subject")
    private String meetingSubject;
    /**
     * No JSONField here, so the key must be exactly address.
     */
    private String address;
    @JSONField(name = "meeting_img_url")
    private String meetingImgUrl;
    @JSONField(name = "apply_num")
    private int applyNum;
    /**
     * start_time and end_time are kept as raw longs with no unit conversion, so callers must
     * format them in the unit the server sends.
     */
    @JSONField(name = "start_time")
    private long startTime;
    @JSONField(name = "end_time")
    private long endTime;

    public String getMeetingSubject() {
        return meetingSubject;
    }

    public void setMeetingSubject(String meetingSubject) {
        this.meetingSubject = meetingSubject;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMeetingImgUrl() {
        return meetingImgUrl;
    }

    public void setMeetingImgUrl(String meetingImgUrl) {
        this.meetingImgUrl = meetingImgUrl;
    }

    public int getApplyNum() {
        return applyNum;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
