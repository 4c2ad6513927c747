/*
 * Receives a request's body text on success, or a reason text on failure.
 */
package com.prileria.customer.myapis;

public interface MyCallback {

    void onResponse(String response);

    void onFailure(String reason);
}
