/*
 * Reuses EventApplyActivity's whole form and flow, changing only the endpoint and dropping the
 * ID-card field and its check.
 */
package cn.zaldanix.hd.activity;

/**
 * @category AA活动报名：与收费活动同一表单，不收身份证号，提交到 event/apply（取消对应 event/cancel）
 */
public class AAEventApplyActivity extends EventApplyActivity {

	@Override
	String applyUrl() {
		return "http://eventapi.example/index.php/event/apply";
	}

	@Override
	boolean needIdCard() {
		return false;
	}
}
