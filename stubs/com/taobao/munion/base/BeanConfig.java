/*
 * Stand-in for the Munion SDK's bean settings (com.taobao.munion.base.BeanConfig): holds the
 * MunionConfig the in-tree IocInitializer gives it.
 */
package com.taobao.munion.base;

public class BeanConfig {

	private MunionConfig config;

	public void setConfig(MunionConfig config) {
		this.config = config;
	}

	public MunionConfig getConfig() {
		return config;
	}
}
