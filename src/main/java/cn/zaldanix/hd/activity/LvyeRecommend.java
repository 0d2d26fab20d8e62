package cn.zaldanix.hd.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.zaldanix.hd.BaseSherlockActivity;
import cn.zaldanix.hd.R;
import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.utils.JsonUtils;
import cn.zaldanix.hd.views.RecommendAdapter;

import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.newxp.common.ExchangeConstants;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

import org.json.JSONException;

/**
 * Shows recommended apps through the Umeng exchange views and the app's own list, with a back
 * button and a site link.
 */
public class LvyeRecommend extends BaseSherlockActivity implements View.OnClickListener{
	private Button backButton = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSAppAgent.setLicenseKey("YOUR_NBS_LICENSE_KEY").withLocationServiceEnabled(true).start(this);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		setContentView(R.layout.lvye_recommented);
		
		// These are static settings, so they apply to every later exchange view in the process.
		// They are set before the view manager is built so that this load uses them.
		ExchangeConstants.ONLY_CHINESE = false; //设置是否只包含中文应用，默认只包含中文应用
		ExchangeConstants.DEBUG_MODE = true;//设置是否在Logcat输出log，默认不会输出。
		
		
		ViewGroup adContainer = (ViewGroup)findViewById(R.id.ad);
		ListView adListView = (ListView)findViewById(R.id.list);
		ExchangeDataService exchangeDataService = new ExchangeDataService();
		exchangeDataService.autofill = 0;
		// Apps already installed stay in the list.
		exchangeDataService.setFilterInstalledApp(false);
		new ExchangeViewManager(this, exchangeDataService).addView(
				adContainer, adListView); 
		final RecommendAdapter adapter = new RecommendAdapter(this);
		adListView.setAdapter(adapter);
		HttpUtils.get("http://huodongapi.hiking.example/index.php/other/recommendapp", null, new HDJsonHttpResponseHandler(this) {
			@Override
			public void handleResponse(Response response) {
				try {
					if (response.isSuccess()) {
						adapter.setApps(JsonUtils.parseAppList(response.getData().getJSONArray("apps")));
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		TextView twSite = (TextView)findViewById(R.id.link_lvyeweb);
		// Links in this text become clickable only with LinkMovementMethod.
		twSite.setMovementMethod(LinkMovementMethod.getInstance());
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
