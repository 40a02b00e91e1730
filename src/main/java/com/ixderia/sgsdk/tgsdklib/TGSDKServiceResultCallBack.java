/*
 * Receives a service outcome: onSuccess gets an object and a string map, onFailure gets a message.
 */
package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

public interface TGSDKServiceResultCallBack {
    void onSuccess(final Object object, final Map<String, String> map);

    void onFailure(final Object object, final String msg);
}
