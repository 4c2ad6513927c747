/*
 * Registers the login route on a screen that only shows its title.
 */
package com.prileria.customer.biz.login;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.prileria.customer.PlainActivity;

@Route(path = "/app/activity/login")
public class LoginActivity extends PlainActivity {
}
