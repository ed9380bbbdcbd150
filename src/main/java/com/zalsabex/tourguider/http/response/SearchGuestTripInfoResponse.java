package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalsabex.tourguider.vo.GuestTripInfoVo;

import java.util.List;

public class SearchGuestTripInfoResponse {
    @JSONField(name = "order_list")
    private List<GuestTripInfoVo> orderList;

    public List<GuestTripInfoVo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GuestTripInfoVo> orderList) {
        this.orderList = orderList;
    }
}
