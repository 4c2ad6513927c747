/*
 * Maps an order reply: code and message at the top, and under data an order whose only field here
 * is toilet_name.
 */
package com.prileria.customer.biz.scoreBiz;

public class OrderInforBean {

    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the reply carries no data object, so check it before calling getOrder.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private OrderBean order;

        public OrderBean getOrder() {
            return order;
        }

        public static class OrderBean {
            private String toilet_name;

            public String getToilet_name() {
                return toilet_name;
            }
        }
    }
}
