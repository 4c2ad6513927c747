/*
 * Registers the home route on a screen that only shows its title.
 */
package com.prileria.customer.biz.home;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prileria.customer.PlainActivity;

@Route(path = "/app/activity/home")
public class HomeActivity extends PlainActivity {
}
