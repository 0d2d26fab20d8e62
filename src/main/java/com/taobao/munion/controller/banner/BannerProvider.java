/*
 * Builds banner ad requests and reads their JSON replies. Size, transparency and layer are held as
 * fields, so each value set through the setters goes into every later request built by buildParams
 * until it is set again. The base class's buildUrl turns those params into the URL given to
 * BannerRequest. updateEntity copies the reply's "ru" string and "ca" object onto the model passed
 * in.
 */
package com.taobao.munion.controller.banner;

import com.taobao.munion.Munion;
import com.taobao.munion.controller.MunionProvider;
import com.taobao.munion.controller.net.JsonCallback;
import com.taobao.munion.controller.net.MunionRequest;
import com.taobao.munion.exception.MunionException;
import com.taobao.munion.models.banner.BannerModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BannerProvider extends MunionProvider<BannerModel> {
    private String size = "";// banner 的大小
    private float transparency = 1.0f;
    private int hierarchy = 1;// banner 层级（默认1）

    @Override
    public MunionRequest createRequest(final BannerModel entity, JsonCallback callback)
            throws MunionException {
        return new BannerRequest(buildUrl(entity), callback);
    }

    @Override
    public BannerModel updateEntity(BannerModel entity, JSONObject obj) {
        // A missing "ru" yields an empty string, so setRu never receives null.
        String ru = obj.optString("ru", "");
        JSONObject categoryJson = obj.optJSONObject("ca");
        // When "ca" is absent the model's categories are left as they were; each value is stored
        // as its string form.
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
        entity.setRu(ru);
        return entity;
    }

    @Override
    protected String getBaseUrl() {
        return Munion.HOST + "/sdk/setting/banner?";
    }

    @Override
    protected Map<String, Object> buildParams(BannerModel entity) throws MunionException {
        Map<String, Object> params = super.buildParams(entity);
        // When no setter has run, the defaults give sz "", opac 1.0 and zix 1.
        params.put("sz", size);
        params.put("opac", transparency);
        params.put("zix", hierarchy);
        return params;
    }

    public void setHierarchy(int hierarchy) {
        this.hierarchy = hierarchy;
    }

    public void setSize(final String size) {
        this.size = size;
    }

    public void setTransparent(float transparent) {
        transparency = transparent;
    }
}
