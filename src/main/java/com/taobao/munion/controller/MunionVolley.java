/*
 * Owns the HTTP request queue used by `MunionSSPApi`. `init` must run before `addRequest`. It
 * creates a disk cache under the app cache directory, picks the HTTP stack by API level, and
 * starts the queue.
 */
package com.taobao.munion.controller;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.taobao.munion.base.volley.Request;
import com.taobao.munion.base.volley.RequestQueue;
import com.taobao.munion.base.volley.toolbox.BasicNetwork;
import com.taobao.munion.base.volley.toolbox.DiskBasedCache;
import com.taobao.munion.base.volley.toolbox.HttpClientStack;
import com.taobao.munion.base.volley.toolbox.HttpStack;
import com.taobao.munion.base.volley.toolbox.HurlStack;
import com.taobao.munion.exception.MunionException;

import java.io.File;

public class MunionVolley {

    private static final String CACHE_DIR_NAME = "volley";
    private RequestQueue     requestQueue;

    public MunionVolley() {
        super();
    }

    /**
     * Add a request to the request queue
     *
     * @param request the request to add
     * @throws MunionException if MunionVolley is not initized
     * @see {@link #init(Context)}
     */
    public <T> Request<T> addRequest(Request<T> request) throws MunionException {
        // This throws on every call until `init` has created the queue.
        if (requestQueue == null) {
            throw new MunionException("MunionVolley is not initized..");
        }
        return requestQueue.add(request);
    }

    /**
     * Initialize the underlying request queue.
     *
     * @param context the android context
     */
    public void init(Context context) {
        File cacheDir = new File(context.getCacheDir(),
                CACHE_DIR_NAME);

        // This fallback is kept only if the package lookup fails. Otherwise the agent becomes
        // package name, "/", version code, e.g. "pkg/12".
        String userAgent = "volley/0";
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        HttpStack stack;
        // `GINGERBREAD` is API level 9. From there on `HurlStack` is used, and the user agent
        // string only reaches the `HttpClientStack` branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            stack = new HurlStack();
        } else {
            // Below API level 9 the HttpClient based stack is used.
            stack = new HttpClientStack(AndroidHttpClient
                    .newInstance(userAgent));
        }

        BasicNetwork network = new BasicNetwork(stack);
        // The queue is started before it is assigned to the field, so `addRequest` on the same
        // thread never hands requests to an unstarted queue.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        queue.start();
        requestQueue = queue;
    }
}
