/*
 * Shows a banner ad that is loaded through a banner system looked up from the inherited container.
 * loadAd hands that system the model, the current size and this view as the callback. onResponse
 * then replaces any earlier ad view with a new MraidView, sized from the BannerSize dimensions
 * converted from dip to pixels, and loads the model's URL. onErrorResponse tears the ad down
 * instead. close, show and onBackPressed forward to the current ad view and do nothing without
 * one. loadAd throws unless the container and the entity model are already set.
 */
package com.taobao.munion.view.banner;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.taobao.munion.base.Log;
import com.taobao.munion.base.data.DataStore;
import com.taobao.munion.controller.AdCallback;
import com.taobao.munion.controller.banner.BannerSystem;
import com.taobao.munion.exception.AdException;
import com.taobao.munion.models.banner.BannerModel;
import com.taobao.munion.view.base.MraidView;
import com.taobao.munion.view.base.MunionEntityView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

public class MunionBannerView extends MunionEntityView implements AdCallback<BannerModel> {
    /**
     * The ad view currently attached; stays null until the first response arrives.
     */
    private MraidView    mraidView;
    private BannerSize   size              = BannerSize.BANNER;
    /**
     * One params object is reused for every response; its width and height are overwritten each
     * time.
     */
    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(0, 0);

    private MraidWebView.PlacementType placement = MraidWebView.PlacementType.inline;

    public MunionBannerView(Context context) {
        super(context);
    }

    public MunionBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MunionBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Splits the size text on "x": BANNER gives "320x50", so the result is [320, 50] in dip. Every
     * size's toString must keep the WIDTHxHEIGHT form, or parseInt or the array index throws.
     */
    private int[] parseSizeDimensions() {
        int[] sizes = new int[2];
        String size = this.size.toString();
        String[] str = size.split("x");
        sizes[0] = Integer.parseInt(str[0]);
        sizes[1] = Integer.parseInt(str[1]);
        return sizes;
    }

    /**
     *
     * 函数描述： 把dip单位转换成px。
     */
    public static float dipToPixels(Context gContext, float dipValue) {
        // applyDimension multiplies by the screen density: at density 2.0, 320 dip becomes 640.0
        // px.
        DisplayMetrics metrics = gContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    protected void loadAd() {
        // Both fields must be non-null, so loading before initialization fails with an
        // IllegalStateException rather than a NullPointerException.
        if (null != this.container && null != this.entityModel) {
            BannerModel model = (BannerModel) this.entityModel;
            BannerSystem bannerSystem = (BannerSystem) this.container
                    .lookup("bannerSystem");
            bannerSystem.setHierarchy(1);
            // View.getAlpha exists from API 11. The strict comparison forwards transparency only
            // on levels above HONEYCOMB.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                bannerSystem.setTransparent(getAlpha());
            }
            // Passing this as the callback means the result comes back through onResponse or
            // onErrorResponse.
            bannerSystem.loadBanner(model, this.size, this);
        } else {
            throw new IllegalStateException("尚未完成初始化工作.");
        }
    }

    public void close() {
        if(null != mraidView) mraidView.closeAd();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    public BannerSize getSize() {
        return this.size;
    }

    public void load() {
        loadAd();
    }

    public boolean onBackPressed() {
        // Returns false when there is no ad view, so the caller handles the back key itself.
        if (null != mraidView) {
            return mraidView.onBackPressed();
        }
        return false;
    }

    @Override
    public void onErrorResponse(AdException error) {
        // On failure the previous ad is destroyed and every child removed, leaving the banner area
        // empty.
        if (this.mraidView != null) mraidView.destroy();
        removeAllViews();
        Log.i("onErrorResponse" );
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResponse(BannerModel model) {
        // The old ad is destroyed and removed first, so at most one MraidView is ever a child.
        if (this.mraidView != null) mraidView.destroy();
        removeAllViews();
        this.mraidView = new MraidView(getContext());
        this.mraidView.setmSlotId(model.getSlotId());
        this.mraidView.setPlacement(this.placement);
        this.mraidView.setScrollEnable(false);
        this.mraidView.setStateChangeCallBackListener(new MraidWebView.StateChangeListener() {

            @Override
            public void onReady() {
            }

            @Override
            public void onStateChanged(MraidWebView.ViewState state, MraidWebView.StateProperties options) {
            }
        });
        // The model's extra data goes into the shared DataStore before the page is loaded.
        DataStore.getInstance().put(model.getExtraData());
        int[] sizes = parseSizeDimensions();
        // For BANNER at density 2.0 this gives 640 by 100 px; the int cast truncates fractional
        // pixels.
        layoutParams.width = (int)dipToPixels(getContext(), sizes[0]);
        layoutParams.height = (int)dipToPixels(getContext(), sizes[1]);
        addView(mraidView, layoutParams);
        // The URL is loaded only after the view is attached with its final size.
        this.mraidView.loadUrl(model.getUrl());
        Log.i("onResponse");
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("MunionBannerView Size changed. [" + w + " " + h + "] <== [" + oldw + "  " + oldh + "]");
    }


    public void setMunionId(String id) {
        initMunion(id, BannerModel.class);
    }

    /**
     * Takes effect at the next loadAd and onResponse, which both read the field.
     */
    public void setSize(BannerSize size) {
        this.size = size;
    }

    public void show() {
        if(null != mraidView) mraidView.showAd();
    }

    /**
     * Each constant overrides toString with its dimension text, which parseSizeDimensions parses.
     */
    public enum BannerSize {
        BANNER {
            @Override
            public final String toString() {
                return "320x50";
            }
        };

        public static BannerSize parseSize(String name) {
            // Matches the constant name such as "BANNER", not "320x50"; an unknown name throws
            // IllegalArgumentException.
            return Enum.valueOf(BannerSize.class, name);
        }

        public static BannerSize[] getAllSizes() {
            // Returns a fresh array, so callers can change it without affecting the enum.
            return values().clone();
        }
    }

}
