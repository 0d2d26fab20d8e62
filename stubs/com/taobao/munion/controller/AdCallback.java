/*
 * Stand-in for the Munion SDK's ad callback (com.taobao.munion.controller.AdCallback), which the
 * in-tree views implement: the filled ad model, or the error.
 */
package com.taobao.munion.controller;

import com.taobao.munion.exception.AdException;

public interface AdCallback<T> {

	void onResponse(T model);

	void onErrorResponse(AdException error);
}
