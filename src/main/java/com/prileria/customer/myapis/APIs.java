/*
 * Collects the endpoint URLs; every constant appends a path to BASE_URL, so changing BASE_URL
 * moves all endpoints at once.
 */
package com.prileria.customer.myapis;

/**
 * Holds constants only, with no instance state.
 */
public class APIs {

    //服务器地址：本机的桩服务器（stubs/server/StubServer.java）
    public static final String BASE_URL = "http://localhost:8900/";

    //App版本更新
    public static final String APP_UPDATE = BASE_URL + "app/update";
    //订单信息
    public static final String HOME_ORDER_INFOR = BASE_URL + "home/orderInfor";
    //评价广告
    public static final String SCORE_AD = BASE_URL + "score/ad";
    //满意度评价词
    public static final String SCORE_SATISFIED = BASE_URL + "score/satisfied";
    //评分
    public static final String HOME_SCORE = BASE_URL + "home/score";
}
