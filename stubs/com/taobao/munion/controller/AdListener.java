/*
 * Stand-in for the Munion SDK's ad source (com.taobao.munion.controller.AdListener), which the
 * in-tree BannerSystem and InterstitialSystem implement.
 */
package com.taobao.munion.controller;

public interface AdListener<T> {

	void requestAd(T entity, AdCallback callback);
}
