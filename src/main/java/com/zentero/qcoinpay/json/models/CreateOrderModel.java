/*
 * Pairs an order number with an order info string, both set once through the constructor.
 */
package com.zentero.qcoinpay.json.models;

public class CreateOrderModel {
    public static final String MODEL_NAME = "CreateOrderModel";

    public String orderNo;
    public String orderInfo;

    public CreateOrderModel(String orderNo, String orderInfo) {
        this.orderNo = orderNo;
        this.orderInfo = orderInfo;
    }
}
