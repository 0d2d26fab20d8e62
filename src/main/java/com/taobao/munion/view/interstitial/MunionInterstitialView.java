/*
 * Shows a full-screen interstitial ad over the content below. Either load method hides the view
 * and starts initialization; loadAd then passes the stored pty, title, duration and category to
 * the interstitial system along with the model. onResponse builds an MraidView with id 103, sized
 * from the model's size map and offset to leave room for a close button. Its state listener marks
 * the ad ready and reports READY once, and on the DEFAULT state adds or removes a close box and
 * shows the overlay. On HIDDEN it hides the overlay, reports CLOSE and clears ready. show and
 * close act only while ready is set, which ties them to that listener's cycle.
 */
package com.taobao.munion.view.interstitial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taobao.munion.Munion;
import com.taobao.munion.base.Log;
import com.taobao.munion.base.ResourceManager;
import com.taobao.munion.base.data.DataStore;
import com.taobao.munion.base.ioc.IocContainer;
import com.taobao.munion.controller.AdCallback;
import com.taobao.munion.controller.interstitial.AdBaseInfo;
import com.taobao.munion.controller.interstitial.InterstitialSystem;
import com.taobao.munion.exception.AdException;
import com.taobao.munion.models.interstitial.InterstitialModel;
import com.taobao.munion.view.base.MraidView;
import com.taobao.munion.view.base.MunionEntityView;
import com.taobao.munion.view.webview.windvane.mraid.MraidWebView;

import java.util.Map;

public class MunionInterstitialView extends MunionEntityView implements AdCallback<InterstitialModel> {
    
    /**
     * The external listener gets READY at most once per response and CLOSE whenever the ad is
     * hidden.
     */
    public interface OnStateChangeCallBackListener {
        public void onStateChanged(InterstitialState stateChangeEvent);
    }
    public enum InterstitialState {
        CLOSE, READY
    }
    /** 对外最终显示的view的id */
    protected static final int      mraidViewId            = 103;
    /** close按钮的id */
    protected static final int      closeButtonId          = 104;
    /**
     * Filled only when a DEFAULT state needs the built-in close box.
     */
    protected ResourceManager       resourceManager;

    /** mraid window */
    MraidView mraidView;
    /** 插屏状态监听器 */
    OnStateChangeCallBackListener stateChangeListener;
    /**
     * Close-box size in pixels, computed in onResponse from iconSizeDp; iconOffset is half of it.
     */
    int iconSize;
    int iconOffset;
    /** 最终显示消息view大小 */
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(0, 0);
    /** 插屏类型 inline与interstitial */
    private MraidWebView.PlacementType placement    = MraidWebView.PlacementType.interstitial;
    /**
     * Copied into pty only by load(AdBaseInfo); load(String) leaves pty as it was, initially
     * empty.
     */
    private String                  defaultPty             = "video";
    /**
     * These four values are forwarded in loadAd and stay empty unless load(AdBaseInfo) filled
     * them.
     */
    private String		 pty		= "";
    private String         title    = "";
    private String         duration    = "";
    private String         category    = "";
    /** 关闭按钮大小 */
    private int                     iconSizeDp             = 30;
    /** mraid window加载成功标识 */
    boolean                         ready                  = false;

    public MunionInterstitialView(Context context) {
        super(context);
    }

    public MunionInterstitialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MunionInterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns [0, 0] unless both entries are present, non-empty and not the text "null". For
     * example {width=300, height=250} gives [300, 250], while a missing height gives [0, 0], which
     * onResponse treats as unusable. Non-numeric text throws NumberFormatException.
     */
    private int[] parseSizeMap(Map<String , String> sizeMap) {
        int[] sizes = new int[2];
        String width = sizeMap.get("width");
        String height = sizeMap.get("height");
        if (width != null && !width.equals("null") && !width.isEmpty() && height != null && !height.equals("null")
                && !height.isEmpty()) {
            sizes[0] = Integer.parseInt(width);
            sizes[1] = Integer.parseInt(height);
        }
        return sizes;
    }

    /**
     * 函数描述： 把dip单位转换成px。
     */
    public static float dipToPixels(Context gContext, float dipValue) {
        // applyDimension multiplies by density: at 2.0, 30 dip becomes 60.0 px.
        DisplayMetrics metrics = gContext.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    @Override
    protected void loadAd() {
        // Without a container and model, loading fails here with IllegalStateException.
        if (null != this.container && null != this.entityModel) {
            InterstitialModel model = (InterstitialModel) this.entityModel;
            InterstitialSystem interstitialSystem = (InterstitialSystem) this.container
                    .lookup("interstitialSystem");
            interstitialSystem.setHierarchy(1);
            // getAlpha exists from API 11; transparency is forwarded only above HONEYCOMB.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                interstitialSystem.setTransparent(getAlpha());
            }
            // The metadata is set on the system before loadInterstitial, which gets this view as
            // the callback.
            interstitialSystem.setPty(this.pty);
            interstitialSystem.setTitle(this.title);
            interstitialSystem.setDuration(this.duration);
            interstitialSystem.setCategory(this.category);
            interstitialSystem.loadInterstitial(model, this);
        } else {
            throw new IllegalStateException("尚未完成初始化工作.");
        }
    }

    public void close() {
        // Ignored until onReady has fired and again after HIDDEN has cleared ready.
        if (null != mraidView && ready) {
            mraidView.closeAd();
            Log.i("close ad");
        }
    }

    public OnStateChangeCallBackListener getOnStateChangeCallBackListener() {
        return stateChangeListener;
    }

    public void load(AdBaseInfo mAdMunionInfo) {
        // Starts hidden; the DEFAULT state of the loaded ad makes it visible.
        this.setVisibility(View.GONE);
        this.pty = this.defaultPty;
        this.title = mAdMunionInfo.getTitle();
        this.duration = mAdMunionInfo.getDuration();
        this.category = mAdMunionInfo.getCategory();
        initMunion(mAdMunionInfo.getMunionId() , InterstitialModel.class);
    }

    public void load(String munionId) {
        this.setVisibility(View.GONE);
        // 设置背景半透明
        this.setBackgroundColor(Color.rgb(0, 0, 0));
        // Alpha 128 out of 255 makes the black background about half opaque, dimming the content
        // beneath.
        this.getBackground().setAlpha(128); // 0~255
        initMunion(munionId, InterstitialModel.class);
    }

    @Override
    public void onErrorResponse(AdException error) {
        // On failure the previous ad and any close box are removed, leaving an empty overlay.
        if (this.mraidView != null) mraidView.destroy();
        removeAllViews();
        Log.i("onErrorResponse" );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onResponse(InterstitialModel model) {
        // Destroying and removing first keeps a single ad view and drops any old close box.
        if (this.mraidView != null) mraidView.destroy();
        removeAllViews();
        this.mraidView = new MraidView(getContext());
        // The fixed id lets the close box anchor to this view with ALIGN_RIGHT and ALIGN_TOP.
        this.mraidView.setId(mraidViewId);
        this.mraidView.setIsShowAd(false);
        this.mraidView.setmSlotId(model.getSlotId());
        this.mraidView.setPlacement(this.placement);
        this.mraidView.setBackgroundColor(Color.TRANSPARENT);
        DataStore.getInstance().put(model.getExtraData());
        int[] sizes = parseSizeMap(model.getSizeMap());
        iconSize = (int)dipToPixels(getContext(), iconSizeDp);
        // At density 2.0, iconSize is 60 px and iconOffset 30 px.
        iconOffset = iconSize / 2;
        if (sizes[0] > 0 && sizes[1] > 0) {
            layoutParams.width = (int)dipToPixels(getContext(), sizes[0]);
            layoutParams.height = (int)dipToPixels(getContext(), sizes[1]);
            // Top and right margins of half an icon leave space for the close box that overhangs
            // the ad's corner.
            layoutParams.setMargins(0, iconOffset, iconOffset, 0);
            addView(mraidView, layoutParams);
            mraidView.loadUrl(model.getUrl());
            this.mraidView.setStateChangeCallBackListener(new MraidWebView.StateChangeListener() {
                // Belongs to this response's listener, so READY is reported once per response; a
                // new response creates a new listener and may report it again.
                private boolean notified = false;
                
                @Override
                public void onReady() {
                    // Set on every onReady, even after the notification has been sent.
                    ready = true;
                    // 状态改变
                    if (stateChangeListener != null && !notified) {
                        notified = true;
                        stateChangeListener.onStateChanged(InterstitialState.READY);
                    }
                    Log.i("view ready");
                }
                
                @Override
                public void onStateChanged(MraidWebView.ViewState state, MraidWebView.StateProperties options) {
                    switch (state) {
                        case DEFAULT:
                            // Without a custom close from the ad, the view draws its own close box
                            // from the resource manager.
                            if (!options.useCustomClose) {
                                // The resource manager comes from the container that Munion.init
                                // returns for the application context.
                                IocContainer container = Munion.init(getContext().getApplicationContext());
                                resourceManager = (ResourceManager)container.lookup("resource");
                                ImageView closeBox = new ImageView(getContext());
                                closeBox.setId(MunionInterstitialView.closeButtonId);
                                closeBox.setImageDrawable((Drawable)resourceManager.getResource("closebox.png"));
                                RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams(iconSize, iconSize);
                                buttonLayout.addRule(RelativeLayout.ALIGN_RIGHT, MunionInterstitialView.mraidViewId);
                                buttonLayout.addRule(RelativeLayout.ALIGN_TOP, MunionInterstitialView.mraidViewId);
                                // Negative margins move the box up and right by half its size,
                                // centering it on the ad's top-right corner. The ad's own margins
                                // keep it inside this view.
                                buttonLayout.setMargins(0, -iconOffset, -iconOffset, 0);
                                closeBox.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Goes through close(), so a tap does nothing unless the
                                        // ad is ready.
                                        close();
                                    }
                                });
                                addView(closeBox, buttonLayout);
                            } else {
                                // With a custom close, any close box added by an earlier DEFAULT
                                // state is removed.
                                if (MunionInterstitialView.this.findViewById(closeButtonId) != null) {
                                    removeView(MunionInterstitialView.this.findViewById(closeButtonId));
                                }
                            }
                            setVisibility(View.VISIBLE);
                            break;
                        case HIDDEN:
                            // Hiding makes the overlay stop taking touches.
                            setVisibility(View.GONE);
                            //hide 之后为不可点击的对象
                            if (stateChangeListener != null) {
                                stateChangeListener.onStateChanged(InterstitialState.CLOSE);
                            }
                            // Cleared after CLOSE is reported, so show and close are ignored until
                            // the next onReady.
                            ready = false;
                            Log.i("view hidden");
                            break;
                        default:
                            break;
                    }
                }
            });
            Log.i("onResponse");
        } else {
            // Without a usable size no ad view is attached, no state listener is set and READY is
            // never reported, and the unused ad view is destroyed.
            mraidView.destroy();
            // Clearing the field makes show and close no-ops and keeps the next response from
            // destroying this view again.
            mraidView = null;
            Log.i("size is null");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("MunionInterstitialView Size changed. [" + w + " " + h + "] <== [" + oldw + "  " + oldh + "]");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //为页面透明区域的时候，底层view不可操作
        return true;
    }
    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnStateChangeCallBackListener(OnStateChangeCallBackListener listener) {
        this.stateChangeListener = listener;
    }

    public void show() {
        // Nothing is shown before onReady, even when an ad view exists.
        if (null != mraidView && ready) {
            mraidView.showAd();
            Log.i("show ad");
        }
    }
}
