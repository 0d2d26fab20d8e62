/*
 * Stand-in for the Munion SDK's ad view base (com.taobao.munion.view.base.MunionEntityView), a
 * RelativeLayout: initMunion starts the SDK (Munion.init), makes the view's model for the slot id
 * and asks the subclass to load the ad.
 */
package com.taobao.munion.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.taobao.munion.Munion;
import com.taobao.munion.base.ioc.IocContainer;
import com.taobao.munion.models.MunionEntity;

public class MunionEntityView extends RelativeLayout {

	protected IocContainer container;
	protected MunionEntity entityModel;

	public MunionEntityView(Context context) {
		super(context);
	}

	public MunionEntityView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MunionEntityView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void initMunion(String munionId, Class<? extends MunionEntity> modelClass) {
		container = Munion.init(getContext().getApplicationContext());
		try {
			entityModel = modelClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		entityModel.setSlotId(munionId);
		loadAd();
	}

	protected void loadAd() {
	}
}
