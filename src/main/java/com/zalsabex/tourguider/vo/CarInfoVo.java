/*
 * Bean for one car as fastjson reads it: the car_id and car_name keys fill the two fields through
 * @JSONField, and a missing car_id leaves 0.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One car that guests can be booked into.
 */
public class CarInfoVo {
    @JSONField(name = "car_id")
    private int carId;
    @JSONField(name = "car_name")
    private String carName;

    public int getCarId() {
        return carId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public String getCarName() {
        return carName;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }
}
