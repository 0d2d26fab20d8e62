/*
 * Stand-in for the Munion SDK's copy of Volley's HurlStack
 * (com.taobao.munion.base.volley.toolbox.HurlStack): the stand-in queue sends nothing over it.
 */
package com.taobao.munion.base.volley.toolbox;

public class HurlStack implements HttpStack {
}
