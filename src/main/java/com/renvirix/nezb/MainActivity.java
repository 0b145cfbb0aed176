/*
 * Overrides each hook with the same body as the parent's, so GCM_Config, Api_web and
 * PreferenceActivity bind to this package's classes; the test sees the registration arrive under
 * /nezb/ rather than /schoolscheme/.
 */
package com.renvirix.nezb;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MainActivity extends com.renvirix.schools.MainActivity {
    @Override
    protected String senderId() {
        return GCM_Config.SENDER_ID;
    }

    @Override
    protected void sendRegistration(RequestParams param, AsyncHttpResponseHandler handler) {
        param.put("app_type", GCM_Config.APP_TYPE);
        Api_web.get(GCM_Config.REGISTRATION_URL, param, handler);
    }

    @Override
    protected Class<?> categoryScreen() {
        return PreferenceActivity.class;
    }
}
