/*
 * Read-only holder for a reply's numeric code and message text.
 */
package com.prileria.customer.biz.faultRecordBiz;

public class FaultReportBean {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
