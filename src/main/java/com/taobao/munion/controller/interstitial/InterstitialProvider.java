/*
 * Builds interstitial ad requests and reads their JSON replies. Transparency, layer and four
 * context values are held as fields set through the setters. buildParams adds them to the base
 * params on every request, packing the context into one "ctx" string, and buildUrl turns the
 * params into the URL given to InterstitialRequest. updateEntity copies "ru", the "ca" category
 * object and the "rt" extras object from the reply onto the model passed in.
 */
package com.taobao.munion.controller.interstitial;

import com.taobao.munion.Munion;
import com.taobao.munion.controller.MunionProvider;
import com.taobao.munion.controller.net.JsonCallback;
import com.taobao.munion.controller.net.MunionRequest;
import com.taobao.munion.exception.MunionException;
import com.taobao.munion.models.interstitial.InterstitialModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class InterstitialProvider extends MunionProvider<InterstitialModel> {
    private float transparency = 1.0f;
    private int hierarchy = 1;
    private static final String KEY_VALUE_SEPARATOR = "=";
    private static final String PAIR_SEPARATOR = "&";
    private String pty = "";
    private String title = "";
    private String duration = "";
    private String category = "";
    /**
     * Replaced by a fresh map on each updateEntity call, and that same map instance is handed to
     * the model, so each model keeps the entries of its own reply.
     */
    Map<String, String> extras = new HashMap<String, String>();

    @Override
    public MunionRequest createRequest(final InterstitialModel entity, JsonCallback callback)
            throws MunionException {
        return new InterstitialRequest(buildUrl(entity), callback);
    }

    @Override
    public InterstitialModel updateEntity(InterstitialModel entity, JSONObject obj) {
        // Each response fills a map of its own, so no key of an earlier one stays.
        extras = new HashMap<String, String>();
        // A missing "ru" yields an empty string.
        String ru = obj.optString("ru", "");
        JSONObject categoryJson = obj.optJSONObject("ca");
        JSONObject extrasJson = obj.optJSONObject("rt");
        // Without "ca" the model's categories are left as they were; each value is stored as its
        // string form.
        if (categoryJson != null) {// category
            Map<String, String> category = new HashMap<String, String>();
            Iterator<String> catIterator = categoryJson.keys();
            while (catIterator.hasNext()) {
                String key;
                try {
                    key = catIterator.next();
                    category.put(key, categoryJson.optString(key));
                } catch (Exception e) {
                    continue;
                }
            }
            entity.setCategories(category);
        }
        // Without "rt" the model still receives extras, as an empty map.
        if (extrasJson != null) {
            Iterator<String> extrasIterator = extrasJson.keys();
            while (extrasIterator.hasNext()) {
                String key;
                try {
                    key = extrasIterator.next();
                    String value = extrasJson.optString(key);
                    extras.put(key, value);
                } catch (Exception e) {
                    continue;
                }
            }
        }
        entity.setExtras(extras);
        entity.setRu(ru);
        return entity;
    }

    @Override
    protected String getBaseUrl() {
        return Munion.HOST + "/sdk/setting/interstice?";
    }

    @Override
    protected Map<String, Object> buildParams(InterstitialModel entity) throws MunionException {
        Map<String, Object> params = super.buildParams(entity);
        // When no setter has run, opac is 1.0 and zix is 1.
        params.put("opac", transparency);
        params.put("zix", hierarchy);
        // key1=value1&key2=value2
        String ctx =
                "pty" + KEY_VALUE_SEPARATOR + pty + PAIR_SEPARATOR + "tt" + KEY_VALUE_SEPARATOR
                        + title + PAIR_SEPARATOR + "dur" + KEY_VALUE_SEPARATOR + duration
                        + PAIR_SEPARATOR + "ca" + KEY_VALUE_SEPARATOR + category;
        // With the defaults every value is empty, giving "pty=&tt=&dur=&ca="; with pty "a", title
        // "b", duration "5" and category "c" it is "pty=a&tt=b&dur=5&ca=c". Values are joined as
        // given, with no encoding.
        params.put("ctx", ctx);
        return params;
    }

    public void setHierarchy(int hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setTransparent(float transparent) {
        transparency = transparent;
    }

    public void setPty(String pty) {
        this.pty = pty;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
