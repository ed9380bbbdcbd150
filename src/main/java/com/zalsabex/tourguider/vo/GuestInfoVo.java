/*
 * Bean for one guest's trip order, filled from JSON by fastjson. Annotated fields take the
 * snake_case key named in @JSONField, while passenger, telephone and selected use their own names
 * as keys. A missing number key leaves 0 and a missing string leaves null. GuestOrderInfoVo
 * extends this class, so every key here is also read for search results.
 */
package com.zalsabex.tourguider.vo;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A meeting guest with the trip order to book a car for; selected is only kept on the device.
 */
public class GuestInfoVo {
    /**
     * The order number identifies the order on the server: the tests cancel one with DELETE on
     * /meetings/guest/trip, passing this value as order_no.
     */
    @JSONField(name = "order_no")
    private String orderNo;
    private String passenger;
    private String telephone;
    @JSONField(name = "order_type")
    private int orderType;
    @JSONField(name = "trip_type")
    private int tripType;
    @JSONField(name = "trip_number")
    private String tripNumber;
    /**
     * Epoch milliseconds: the tests pick 2027.01.20 09:45 and expect trip_time to equal
     * Calendar.getTimeInMillis for that moment.
     */
    @JSONField(name = "trip_time")
    private long tripTime;
    @JSONField(name = "car_type")
    private int carType;
    /**
     * car_model, car_type and plate_number describe the car the server recorded for the guest, as
     * the booking test reads them back after a car is chosen.
     */
    @JSONField(name = "car_model")
    private String carModel;
    @JSONField(name = "plate_number")
    private String plateNumber;
    @JSONField(name = "order_status")
    private int orderStatus;
    @JSONField(name = "driver_name")
    private String driverName;
    @JSONField(name = "driver_phone")
    private String driverPhone;
    private boolean selected;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPassenger() {
        return passenger;
    }

    public void setPassenger(String passenger) {
        this.passenger = passenger;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getTripType() {
        return tripType;
    }

    public void setTripType(int tripType) {
        this.tripType = tripType;
    }

    public String getTripNumber() {
        return tripNumber;
    }

    public void setTripNumber(String tripNumber) {
        this.tripNumber = tripNumber;
    }

    public long getTripTime() {
        return tripTime;
    }

    public void setTripTime(long tripTime) {
        this.tripTime = tripTime;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(int carType) {
        this.carType = carType;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
