/*
 * Gives callers a banner API over one BannerProvider: the setters only forward values to the
 * provider, and requestAd or loadBanner start the fetch through doRequest.
 */
package com.taobao.munion.controller.banner;

import com.taobao.munion.controller.AdCallback;
import com.taobao.munion.controller.AdListener;
import com.taobao.munion.controller.MunionSSPApi;
import com.taobao.munion.models.banner.BannerModel;
import com.taobao.munion.view.banner.MunionBannerView;

public class BannerSystem extends MunionSSPApi<BannerModel, BannerProvider> implements
        AdListener<BannerModel> {
    public BannerSystem(BannerProvider provider) {
        super(provider);
    }

    @Override
    public void requestAd(BannerModel entity, AdCallback callback) {
        doRequest(entity, callback);
    }

    public void loadBanner(BannerModel entity, MunionBannerView.BannerSize size, AdCallback callback) {
        // The size is stored on the provider before the request, so it also applies to later
        // requestAd calls; a null size fails here.
        provider.setSize(size.toString());
        doRequest(entity, callback);
    }

    public void setHierarchy(int hierarchy) {
        provider.setHierarchy(hierarchy);
    }

    public void setTransparent(float tran) {
        provider.setTransparent(tran);
    }


}
