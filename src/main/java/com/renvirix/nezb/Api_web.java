/*
 * Sends GET requests under the BASE_URL that GCM_Config names in this package, reusing the
 * inherited shared client and held wrapper.
 */
package com.renvirix.nezb;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Api_web extends com.renvirix.schools.Api_web {
    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(GCM_Config.BASE_URL + url, params, held(responseHandler));
    }
}
