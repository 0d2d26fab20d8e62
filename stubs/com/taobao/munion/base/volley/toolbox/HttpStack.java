/*
 * Stand-in for the Munion SDK's copy of Volley's HttpStack
 * (com.taobao.munion.base.volley.toolbox.HttpStack): only the type MunionVolley names.
 */
package com.taobao.munion.base.volley.toolbox;

public interface HttpStack {
}
