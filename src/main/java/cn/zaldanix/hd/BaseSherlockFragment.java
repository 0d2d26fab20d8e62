/*
 * Base fragment that passes activity results to the social SDK's single-sign-on handler. In
 * onCreate it sets the host activity's action bar to standard navigation with an up arrow, the
 * text title and a custom view inflated from R.layout.action_bar_title. Subclasses run this setup
 * first through super.onCreate and can then override any option. onCreateOptionsMenu empties the
 * menu each time, so items added earlier do not carry over.
 */
package cn.zaldanix.hd;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSsoHandler;

public class BaseSherlockFragment extends SherlockFragment {


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handler is looked up by request code. A null result means this activity result did
        // not come from an SSO login through this service, so it is ignored.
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

        // getSherlockActivity() is non-null only while the fragment is attached. onCreate runs
        // after attachment, so every action bar call here depends on that lifecycle order.
        getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(false);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Inflated without a parent, so lp alone sets its size and centring.
        View titleView = getSherlockActivity().getLayoutInflater().inflate(R.layout.action_bar_title, null);
        // setCustomView only installs the view. It appears once custom display is switched back on
        // further down.
        getSherlockActivity().getSupportActionBar().setCustomView(titleView, lp);
        getSherlockActivity().getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSherlockActivity().getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSherlockActivity().getSupportActionBar().setTitle("返回");

    }

    @Override
    public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
