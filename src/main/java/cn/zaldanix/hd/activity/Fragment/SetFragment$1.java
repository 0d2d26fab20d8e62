package cn.zaldanix.hd.activity.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.push.PushServcieManager;
import cn.zaldanix.hd.support.database.BaseManager;
import cn.zaldanix.hd.support.database.manage.PushTagManager;
import cn.zaldanix.hd.utils.IntentAction;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Logout confirmation. It unsubscribes push tags, clears the saved and current user, the database,
 * upcoming events and both search histories, resets the province to Beijing, updates the account
 * row, then sends a local LOGOUT broadcast.
 */
class SetFragment$1 implements DialogInterface.OnClickListener {
  final SetFragment this$0;
  final Activity     val$fatherActivity;

  SetFragment$1(final SetFragment this$0, final Activity val$fatherActivity) {
    this.this$0 = this$0;
    this.val$fatherActivity = val$fatherActivity;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // Active tags are read here, before resetDatabase runs below.
    PushServcieManager.sendUnsubscribe(this.this$0.getActivity(), PushTagManager
        .getActiveTags());//取消对订阅标签的订阅
    // Stopped, not restarted: a running service would keep the old user's topic.
    PushServcieManager.stopPushService(this.this$0.getActivity());
    MySharedPreferences.saveUser((Context) this.val$fatherActivity, (User) null);
    // The shared client stops sending the old user's session (see login2lvye).
    HttpUtils.setSession(null);
    BaseManager.resetDatabase();
    GlobalContext.clearCurrentUser();
    ImageLoader.getInstance().clearDiscCache();
    ImageLoader.getInstance().clearMemoryCache();
    MySharedPreferences.putStringPref(this.val$fatherActivity,
        "event_upcoming", "");
    MySharedPreferences.getEditor(this.val$fatherActivity)
        .putString("searchHistory", "").commit();
    MySharedPreferences.getEditor(this.val$fatherActivity)
        .putString("searchHistoryLeader", "").commit();
    MySharedPreferences.putStringPref(this.val$fatherActivity, "province",
        "北京");
    MySharedPreferences.putStringPref(this.val$fatherActivity,
        "province_value", "beijing");


    // This text only lasts until the next onResume, which sets the account row's text again.
    this.this$0.accountView.setText("注册或登录");
    this.this$0.usernameView.setText("");
    this.this$0.userName = "";
    Intent intent = new Intent(IntentAction.LOGOUT.toString());
    this.this$0.broadcastManager.sendBroadcast(intent);
  }
}
