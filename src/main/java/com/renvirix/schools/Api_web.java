/*
 * Sends GET requests through one shared loopj AsyncHttpClient to paths under GCM_Config.BASE_URL;
 * app subclasses in other packages reuse client and held. A static initializer routes the client
 * through the http.proxyHost and http.proxyPort system properties when they are set, which is how
 * the tests reach their local PushServer. held wraps each response handler in a dynamic proxy that
 * forwards every call and, once sendFinishMessage returns, queues a message holding the handler on
 * the main looper.
 */
package com.renvirix.schools;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Api_web {
    /**
     * Shared by all requests made through get here and in subclasses, so the proxy set below
     * applies to each of them.
     */
    protected static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Without http.proxyHost no proxy is set; Integer.getInteger falls back to port 80 when
        // http.proxyPort is missing or not a number.
        String proxyHost = System.getProperty("http.proxyHost");
        if (proxyHost != null)
            client.setProxy(proxyHost, Integer.getInteger("http.proxyPort", 80));
    }

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(GCM_Config.BASE_URL + url, params, held(responseHandler));
    }

    /** loopj 1.4.4 holds a handler weakly while its answer waits for the main thread: a last message holds it */
    protected static ResponseHandlerInterface held(final AsyncHttpResponseHandler handler) {
        return (ResponseHandlerInterface) Proxy.newProxyInstance(Api_web.class.getClassLoader(),
                new Class<?>[] {ResponseHandlerInterface.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // Reflection wraps whatever the handler throws in
                            // InvocationTargetException; rethrowing its cause hands loopj the
                            // handler's own exception.
                            return method.invoke(handler, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        } finally {
                            // Running in finally queues the message even when sendFinishMessage
                            // threw; the Handler has no callback, so the message does nothing but
                            // keep handler strongly reachable until the main looper takes it.
                            if (method.getName().equals("sendFinishMessage"))
                                new Handler(Looper.getMainLooper()).obtainMessage(0, handler).sendToTarget();
                        }
                    }
                });
    }
}
