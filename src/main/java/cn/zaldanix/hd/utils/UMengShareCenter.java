/*
 * Opens the UMeng social share panel for one trip. It builds a share text from the trip name and a
 * trip page link made from activityId, and registers the WEIXIN and WEIXIN_CIRCLE platforms with
 * that link as target. It sets which platforms appear and in what order, and attaches imgFile when
 * it is a regular file.
 */
package cn.zaldanix.hd.utils;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class UMengShareCenter
{
    public static void share(Activity activity, String activityName, long activityId, File imgFile)
    {
        StringBuffer sb = new StringBuffer();
        sb.append("有些旅行再不出发，将永无启程~我在@远足社 找到了一个活动：");
        sb.append(activityName + " ");
        sb.append(String.format("http://www.hiking.example/trip/%s/", activityId));
        String shareContent = sb.toString();

        UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

        SocializeConfig socialConfig = mController.getConfig();
        // 设置微信平台
        socialConfig.supportWXPlatform(activity, "YOUR_WEIXIN_APP_ID", String.format("http://www.hiking.example/trip/%s/", activityId));
        // 设置微信朋友圈平台
        socialConfig.supportWXCirclePlatform(activity, "YOUR_WEIXIN_APP_ID", String.format("http://www.hiking.example/trip/%s/", activityId));
        socialConfig.setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DOUBAN);
        socialConfig.setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.TENCENT, SHARE_MEDIA.DOUBAN, SHARE_MEDIA.EMAIL, SHARE_MEDIA.SMS);
        mController.setConfig(socialConfig);
        mController.setShareContent(shareContent);

        UMImage umImage = new UMImage(activity, imgFile);
        // imgFile must not be null, since isFile is called on it; a directory or a missing file
        // leaves the share without an image.
        if (imgFile.isFile())
            mController.setShareImage(umImage);

        mController.openShare(activity, false);


    }

}
