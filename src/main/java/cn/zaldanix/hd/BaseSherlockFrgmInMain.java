/*
 * Fragment base for screens inside the main activity. It keeps its own copy of the SSO result
 * handling and repeats the action bar setup after the parent's. The result is a custom title view
 * and the back icon, with the text title and up arrow hidden. Because super.onCreate runs first,
 * the parent's settings are applied and then overwritten here, so the last call to each option
 * wins. The options menu is cleared on every creation.
 */
package cn.zaldanix.hd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuInflater;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSsoHandler;

public class BaseSherlockFrgmInMain extends BaseSherlockFragment {
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Not super: BaseSherlockFragment would pass the same result to the SSO handler again.
        UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("android", RequestType.SOCIAL)
                .getConfig().getSsoHandler(requestCode);

        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            Log.d("", "#### ssoHandler.authorizeCallBack");
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View titleView = getSherlockActivity().getLayoutInflater().inflate(R.layout.action_bar_title, null);
        getSherlockActivity().getSupportActionBar().setCustomView(titleView, lp);
        // setDisplayOptions replaces the whole option mask, which turns off the show-title flag
        // the parent set. The three calls after it each adjust a single flag.
        getSherlockActivity().getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
        // With home-as-up off and DISPLAY_SHOW_HOME still on, the home area shows only the icon
        // set below, with no arrow.
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSherlockActivity().getSupportActionBar().setIcon(R.drawable.lvye_public_menu_back);
    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
