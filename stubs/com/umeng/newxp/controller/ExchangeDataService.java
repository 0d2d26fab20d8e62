/*
 * Plain stand-in for Umeng's app-exchange data source (an outside ad service that is not rebuilt
 * here): it fetches nothing.
 */
package com.umeng.newxp.controller;

public class ExchangeDataService {
	public int autofill = 1;

	public void setFilterInstalledApp(boolean filter) {
	}
}
