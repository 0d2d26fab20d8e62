/*
 * Gives callers an interstitial API over one InterstitialProvider: the setters only forward values
 * to the provider's fields, and requestAd and loadInterstitial both start the same fetch through
 * doRequest.
 */
package com.taobao.munion.controller.interstitial;

import com.taobao.munion.controller.AdCallback;
import com.taobao.munion.controller.AdListener;
import com.taobao.munion.controller.MunionSSPApi;
import com.taobao.munion.models.interstitial.InterstitialModel;

public class InterstitialSystem extends MunionSSPApi<InterstitialModel, InterstitialProvider>
        implements AdListener<InterstitialModel> {
    public InterstitialSystem(InterstitialProvider provider) {
        super(provider);
    }

    @Override
    public void requestAd(InterstitialModel entity, AdCallback callback) {
        doRequest(entity, callback);
    }

    /**
     * Behaves exactly as requestAd.
     */
    public void loadInterstitial(InterstitialModel entity, AdCallback callback) {
        doRequest(entity, callback);
    }

    public void setHierarchy(int hierarchy) {
        provider.setHierarchy(hierarchy);
    }

    public void setTransparent(float tran) {
        provider.setTransparent(tran);
    }

    /**
     * These context values stay on the provider, so they go into the ctx parameter of every later
     * request until set again.
     */
    public void setPty(String pty) {
        provider.setPty(pty);
    }

    public void setTitle(String title) {
        provider.setTitle(title);
    }

    public void setDuration(String duration) {
        provider.setDuration(duration);
    }

    public void setCategory(String category) {
        provider.setCategory(category);
    }
}
