/*
 * Holds the GuestOrderInfoVo list that fastjson reads from the "order_list" key, the same key and
 * type as the order search response.
 */
package com.zalsabex.tourguider.http.response;

import com.alibaba.fastjson.annotation.JSONField;
import com.zalsabex.tourguider.vo.GuestOrderInfoVo;

import java.util.List;

public class SearchGuestTripInfoResponse {
    @JSONField(name = "order_list")
    private List<GuestOrderInfoVo> orderList;

    public List<GuestOrderInfoVo> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<GuestOrderInfoVo> orderList) {
        this.orderList = orderList;
    }
}
