/*
 * A listener with one int position argument; MySplashActivity passes one to ConfirmDialog.
 */
package com.prileria.customer.utils.updateApp;

public interface Callback {
    void callback(int position);

}
