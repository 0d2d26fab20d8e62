/*
 * Wraps one shared AsyncHttpClient that the static initializer configures once: persistent
 * cookies, a timeout, a bounded thread pool, a retry handler and fixed client headers. get and
 * post send through it, and each wraps its handler in a proxy so the handler stays referenced
 * until after the finish message reaches the caller's looper. setSession swaps the session headers
 * that every later request carries. cancelAll cancels the requests tagged with the application
 * context, which is the context get and post pass. threadPool and retryHandler are declared above
 * the static block, so they are assigned before it reads them.
 */
package cn.zaldanix.hd.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.utils.LogAbout;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class HttpUtils {
    static final String tag = HttpUtils.class.getSimpleName();
    /**
     * The same value is the client timeout, which async-http reads in milliseconds, and the pool's
     * keep-alive, which the pool reads in seconds.
     */
    private static int timeout = 10000;
    /**
     * A SynchronousQueue holds no tasks, so each request goes to an idle thread or starts a new
     * one, up to 20. With all 20 busy, the executor's default policy rejects the task.
     */
    static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(6, 20, timeout, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    static HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
        @Override
        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
            Log.d(tag, "retryRequest");
            boolean retry = false;
            // executionCount counts the attempts made so far. A SocketTimeoutException at count 9
            // is retried, but at count 10 it is not, and any IOException type not listed here is
            // never retried.
            if (executionCount < 10) {
                if (exception instanceof NoHttpResponseException) {
                    retry = true;
                } else if (exception instanceof ClientProtocolException) {
                    retry = true;
                } else if (exception instanceof ConnectException) {
                    retry = true;
                } else if (exception instanceof ConnectTimeoutException) {
                    retry = true;
                } else if (exception instanceof ConnectionPoolTimeoutException) {
                    retry = true;
                } else if (exception instanceof SocketTimeoutException) {
                    retry = true;
                }
            }
            return retry;
        }
    };
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        // Uses the application context, so stored cookies outlive any single activity and are sent
        // with later requests.
        PersistentCookieStore cookieStore = new PersistentCookieStore(GlobalContext.getInstance());
        client.setCookieStore(cookieStore);
        LogAbout.log();
        client.setTimeout(timeout);
        // The pool is set before any request is made through this client.
        client.setThreadPool(threadPool);
        ((AbstractHttpClient) client.getHttpClient()).setHttpRequestRetryHandler(retryHandler);
        // Headers added to the client go on every later get and post, alongside the session
        // headers from setSession.
        client.addHeader("Client-Version", GlobalContext.appVersion);
        client.addHeader("Client-Imei", GlobalContext.deviceId);
        client.addHeader("Client-Channel", "acme");
        client.addHeader("Client-Source", "2");
    }

    public static void get(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The full URL is built only for the log line; the request itself still takes the URL and
        // params separately.
        String getUrl = AsyncHttpClient.getUrlWithQueryString(false, urlString, params);
        Log.d(tag, "http get request,the url :" + getUrl);
        // Tagging the request with the application context is what lets cancelAll find it.
        client.get(GlobalContext.getInstance(), urlString, params, held(responseHandler));
    }

    public static void post(String urlString, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(GlobalContext.getInstance(), urlString, params, held(responseHandler));
    }

    /**
     * async-http 1.4.4 reaches a handler from its looper only through a weak reference once the
     * request has ended. The client gets this proxy instead: after the finish message it posts the
     * handler to the caller's looper, so the handler stays reachable until its callbacks have run.
     */
    private static ResponseHandlerInterface held(final AsyncHttpResponseHandler responseHandler) {
        // This is the calling thread's looper, or null on a thread without one, in which case
        // nothing extra is posted.
        final Looper looper = Looper.myLooper();
        // The proxy exposes only ResponseHandlerInterface and forwards every call to the real
        // handler unchanged.
        return (ResponseHandlerInterface) Proxy.newProxyInstance(HttpUtils.class.getClassLoader(),
                new Class<?>[] {ResponseHandlerInterface.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            Object result = method.invoke(responseHandler, args);
                            // The finish message has already been queued on this looper, so the
                            // runnable runs after it, and until then the queue holds a strong
                            // reference to the handler.
                            if (looper != null && method.getName().equals("sendFinishMessage")) {
                                new Handler(looper).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Uses the handler, so it stays reachable until this turn.
                                        responseHandler.getCharset();
                                    }
                                });
                            }
                            return result;
                        } catch (InvocationTargetException e) {
                            // Unwraps the reflective wrapper so callers see the handler's own
                            // exception.
                            throw e.getCause();
                        }
                    }
                });
    }

    /**
     * Sends the user's session (PHPSESSID, user_id, user_name) with every later request, as the
     * event detail does; null stops sending one.
     */
    public static void setSession(User user) {
        // Removing first means repeated calls replace the headers instead of piling up duplicates.
        client.removeHeader("PHPSESSID");
        client.removeHeader("user_id");
        client.removeHeader("user_name");
        if (user != null) {
            client.addHeader("PHPSESSID", user.getSessionId());
            // The numeric uid is turned into text, because header values are strings.
            client.addHeader("user_id", "" + user.getUid());
            client.addHeader("user_name", user.getUsername());
        }
    }

    /**
     * Headers or settings changed on the returned client apply to every later request.
     */
    public static AsyncHttpClient getClient() {
        return HttpUtils.client;
    }

    public static void cancelAll() {
        // Passing true lets running requests be interrupted. Only requests tagged with the
        // application context are cancelled, and get and post always tag theirs that way.
        client.cancelRequests(GlobalContext.getInstance(), true);
    }
}
