/*
 * Stand-in for the Munion SDK's copy of Volley's BasicNetwork
 * (com.taobao.munion.base.volley.toolbox.BasicNetwork): the stand-in queue needs no network.
 */
package com.taobao.munion.base.volley.toolbox;

public class BasicNetwork {

	public BasicNetwork(HttpStack stack) {
	}
}
