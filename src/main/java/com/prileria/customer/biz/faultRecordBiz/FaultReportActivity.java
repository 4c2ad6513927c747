/*
 * Registers the fault-report route on a screen that only shows its title.
 */
package com.prileria.customer.biz.faultRecordBiz;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prileria.customer.PlainActivity;

@Route(path = "/app/activity/fault/report")
public class FaultReportActivity extends PlainActivity {
}
