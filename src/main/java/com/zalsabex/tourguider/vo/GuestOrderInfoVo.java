/*
 * Adds the meeting's subject and time span to the guest order fields it inherits. fastjson also
 * reads the superclass's annotated fields, so one JSON object fills both levels.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A guest trip order found by the itinerary search, with the meeting it belongs to.
 */
public class GuestOrderInfoVo extends GuestInfoVo {
    @JSONField(name = "meeting_subject")
    private String meetingSubject;
    /**
     * Read as longs under start_time and end_time; a response without them leaves 0.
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
