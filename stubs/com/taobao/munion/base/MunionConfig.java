/*
 * Stand-in for the Munion SDK's settings object (com.taobao.munion.base.MunionConfig): the
 * in-tree code only creates it and hands it to BeanConfig.
 */
package com.taobao.munion.base;

public class MunionConfig {
}
