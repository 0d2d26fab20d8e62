/*
 * Stand-in for the Munion SDK's banner model (com.taobao.munion.models.banner.BannerModel).
 */
package com.taobao.munion.models.banner;

import com.taobao.munion.models.MunionEntity;

public class BannerModel extends MunionEntity {
}
