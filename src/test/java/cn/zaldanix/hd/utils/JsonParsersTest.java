/*
 * Runs the app's JSON readers in JsonUtils and Response over literal server answers and checks
 * each field they map. Robolectric supplies the Android context that GlobalContext and
 * MySharedPreferences need. Each test builds its input inline, calls one parser and asserts on the
 * beans it returns, including null, empty and malformed input. One test writes the cached-event
 * preference and reads it back, and the last sorts with the two comparators of the utils package.
 */
package cn.zaldanix.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.model.User;
import cn.zaldanix.hd.views.Prov;

@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

	@Test
	public void responseReadsSuccessAndError() throws Exception {
		JSONObject ok = new JSONObject("{\"apply_status\":\"applyed\",\"event_status\":\"ongoing\"}");
		// Response.parse is expected to add "success": true to an answer that has no success key,
		// which is why the next lines read the flag back from the same object and find the whole
		// object as the data.
		Response response = Response.parse(ok);
		assertTrue(response.isSuccess());
		assertTrue(ok.getBoolean("success"));
		assertEquals(ok, response.getData());
		assertEquals("applyed", response.getApplyStatus());
		assertEquals("ongoing", response.getEventStatus());

		// An explicit false with an error object reads as a failure whose code and message come
		// from error.code and error.msg.
		response = Response.parse(new JSONObject(
				"{\"success\":false,\"error\":{\"code\":\"403\",\"msg\":\"请先登录\"}}"));
		assertFalse(response.isSuccess());
		assertEquals("403", response.getErrorCode());
		assertEquals("请先登录", response.getErrorMsg());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void hashedEventListMapsEveryKey() {
		// Null, empty and non-JSON text all give null instead of an array, but a JSON object
		// without hash still gives an array, with a null first slot.
		assertNull(JsonUtils.parseHashedEventList(null));
		assertNull(JsonUtils.parseHashedEventList(""));
		assertNull(JsonUtils.parseHashedEventList("not json"));
		assertNull(JsonUtils.parseHashedEventList("{\"count\":1}")[0]);

		Object[] result = JsonUtils.parseHashedEventList("{\"hash\":77,\"count\":2,\"event_list\":["
				+ "{\"tid\":5,\"title\":\"香山\",\"leader_name\":\"老王\",\"image_url\":\"http://img/5.jpg\","
				+ "\"start_time\":100,\"end_time\":200,\"napplied\":8,\"remain_num\":4,\"cost\":\"50\","
				+ "\"level\":\"2\",\"deadline\":90,\"nature\":\"AA\",\"eventstatus\":\"eventunderway\"},"
				+ "{\"tid\":6}]}");
		// The array holds the hash as a Long, the count as an Integer and then the event list, in
		// that order.
		assertEquals(77L, result[0]);
		assertEquals(2, result[1]);
		List<Event> events = (List<Event>) result[2];
		assertEquals(2, events.size());
		Event event = events.get(0);
		assertEquals(5, event.getTid());
		assertEquals("香山", event.getTitle());
		assertEquals("老王", event.getLeaderName());
		assertEquals("http://img/5.jpg", event.getImageUrl());
		assertEquals(100, event.getStartTime());
		assertEquals(200, event.getEndTime());
		// napplied maps to the applied count and deadline to the signup deadline.
		assertEquals(8, event.getAppliedCount());
		assertEquals(4, event.getRemainNum());
		assertEquals("50", event.getCost());
		assertEquals("2", event.getLevel());
		assertEquals(90, event.getSignupDeadline());
		assertEquals("AA", event.getNature());
		assertEquals("eventunderway", event.getEventStatus());
		// An entry with only tid still becomes an Event, so every other key is optional.
		assertEquals(6, events.get(1).getTid());
	}

	@Test
	public void eventDetailComputesPlacesAndSplitsInsurance() {
		// Malformed JSON gives null rather than an empty detail.
		assertNull(JsonUtils.parseEventDetail("{broken"));
		LvyeHdDetail detail = JsonUtils.parseEventDetail("{\"event_info\":{\"tid\":9,\"title\":\"穿越\","
				+ "\"need_number\":10,\"comfirm_number\":4,\"event_status\":\"signup\",\"apply_status\":\"notapply\","
				+ "\"nature\":\"commercial\",\"mobile\":\"13800000000\",\"commercialFee\":{\"fee_include\":\"大巴\","
				+ "\"fee_exclude\":\"餐费\",\"fee_note\":\"预付200元\"},\"cost_detail\":["
				+ "{\"id\":1,\"type\":\"bus\",\"ftype\":\"car\",\"price\":\"30\",\"ismust\":\"1\",\"mandatory\":false,"
				+ "\"description\":\"车费\",\"subject\":\"包车\"},"
				+ "{\"id\":2,\"type\":\"insure\",\"price\":\"5\",\"ismust\":\"1\"}],"
				+ "\"leader_info\":{\"uid\":3,\"leader_name\":\"老王\",\"leader_avatar\":\"a.png\"},"
				+ "\"deputy_leaders\":[{\"uid\":4,\"leader_name\":\"小李\",\"leader_avatar\":\"b.png\"}],"
				+ "\"images\":[{\"thumb\":\"t1.jpg\"},{\"thumb\":\"t2.jpg\"}]}}");
		assertEquals(Long.valueOf(9), detail.getHdId());
		assertEquals("穿越", detail.getTitle());
		// Remaining places are need_number minus comfirm_number: 10 - 4 = 6.
		assertEquals(Long.valueOf(6), detail.getRemainNum());
		assertEquals("signup", detail.getEventStatus());
		assertEquals("notapply", detail.getApplyStatus());
		assertEquals("commercial", detail.getNature());
		assertEquals("13800000000", detail.getLeaderPhone());
		assertEquals("大巴", detail.getCommercialFee().feeInclude);
		assertEquals("预付200元", detail.getCommercialFee().feeNote);

		// Of the two cost_detail entries, the one of type insure is moved out to getInsureCost, so
		// the list keeps one.
		assertEquals(1, detail.getCostDetails().size());
		LvyeHdDetail.Cost_detail cost = detail.getCostDetails().get(0);
		// The bean's type comes from ftype ("car"), not type ("bus"), and its description from
		// subject, not description; mandatory follows the explicit false even though ismust is
		// "1".
		assertEquals("car", cost.type);
		assertFalse(cost.mandatory);
		assertEquals("包车", cost.description);
		assertEquals("5", detail.getInsureCost().price);
		// With no mandatory key, the insurance entry whose ismust is "1" reads as mandatory.
		assertTrue(detail.getInsureCost().mandatory);

		assertEquals(Long.valueOf(3), detail.getLeaderInfo().id);
		assertEquals("老王", detail.getLeaderInfo().name);
		assertEquals("小李", detail.getDeputyLeaders().get(0).deputyName);
		assertEquals("t2.jpg", detail.getImages().get(1).imageUrl);

		// Without need_number the count starts from 0, so 0 - 4 = -4, and an answer without
		// cost_detail leaves the list null instead of empty.
		detail = JsonUtils.parseEventDetail("{\"event_info\":{\"comfirm_number\":4}}");
		assertEquals(Long.valueOf(-4), detail.getRemainNum());
		assertNull(detail.getCostDetails());
	}

	@Test
	public void currentEventMergesEntriesLastWins() throws Exception {
		assertNull(JsonUtils.parseCurrentEvent(null));
		// Null input gives null, but an object without my_events still gives an Event, with tid 0.
		assertEquals(0, JsonUtils.parseCurrentEvent(new JSONObject("{}")).getTid());
		Event event = JsonUtils.parseCurrentEvent(new JSONObject("{\"my_events\":["
				+ "{\"tid\":1,\"title\":\"一\",\"leaderuname\":\"老王\",\"leader_phone\":\"139\"},"
				+ "{\"tid\":2,\"title\":\"二\"}]}"));
		// Every my_events entry is written over the same Event: the second sets tid and title, and
		// the leader name and phone survive from the first because the second lacks them.
		assertEquals(2, event.getTid());
		assertEquals("二", event.getTitle());
		assertEquals("老王", event.getLeaderName());
		assertEquals("139", event.getLeaderPhone());
	}

	@Test
	public void messageListAndViewsReadNumbersFromTextOrNumbers() throws Exception {
		// Several numbers arrive as strings here (isnew, dateline, touid, pmid) and others as
		// numbers, so both forms are exercised.
		String item = "\"uid\":1,\"isnew\":\"1\",\"authorid\":2,\"subject\":\"s\",\"dateline\":\"1400000000\","
				+ "\"lastupdate\":1400000001,\"touid\":\"7\",\"lastauthorid\":2,\"lastauthor\":\"老王\",\"pmid\":\"33\","
				+ "\"msgfromid\":2,\"msgfrom\":\"老王\",\"message\":\"你好\",\"msgtoid\":1,\"tousername\":\"小李\"";
		List<MessageListBean> list = JsonUtils.parseMessageList(new JSONObject("{\"messagelist\":{\"data\":["
				+ "{\"plid\":\"11\"," + item + "},{\"plid\":12}]}}"));
		// The second item lacks keys: the list ends there and keeps the first.
		assertEquals(1, list.size());
		MessageListBean bean = list.get(0);
		// plid is the string "11" in this entry and still reads as the number 11.
		assertEquals(11, bean.getPlid());
		assertEquals(1, bean.getIsNew());
		assertEquals(1400000000, bean.getDateline());
		assertEquals(1400000001, bean.getLastUpdate());
		// The group id is read from touid.
		assertEquals(7, bean.getGroupId());
		assertEquals(33, bean.getPmId());
		assertEquals("你好", bean.getMessage());
		assertEquals("小李", bean.getToUsername());
		// A list item has no founddateline key, so that field stays 0.
		assertEquals(0, bean.getFoundDateline());

		List<MessageViewBean> views = JsonUtils.parseMessageViews(new JSONObject("{\"messageview\":[{"
				+ "\"plid\":11,\"authorid\":2,\"pmtype\":\"0\",\"subject\":\"s\",\"members\":\"2\",\"dateline\":1400000000,"
				+ "\"pmid\":\"34\",\"message\":\"在吗\",\"founderuid\":2,\"founddateline\":1399999999,\"touid\":1,"
				+ "\"author\":\"老王\",\"msgfromid\":2,\"msgfrom\":\"老王\",\"msgtoid\":1}]}"));
		MessageViewBean view = views.get(0);
		assertEquals(11, view.getPlid());
		assertEquals(34, view.getPmId());
		assertEquals("在吗", view.getMessage());
		assertEquals(2, view.getFounderUid());
		assertEquals(2, view.getMsgFromId());
		assertEquals(1, view.getMsgToId());
		// A parsed view has send status 1, although no key in the answer sets it.
		assertEquals(1, view.getSendStatus());
	}

	@Test
	public void chatMessagesCarryTheRoomSubject() throws Exception {
		// The room subject is not in the answer: it is passed as the second argument and copied
		// onto the message.
		List<ChatRoomBean> messages = JsonUtils.parseChatMessages(new JSONObject("{\"msg_list\":["
				+ "{\"pk\":5,\"uid\":2,\"tid\":9,\"nickname\":\"老王\",\"msg\":\"集合了\",\"timestamp\":\"1400000000123\"}]}"),
				"香山穿越");
		ChatRoomBean message = messages.get(0);
		assertEquals(5, message.getPk());
		assertEquals(2, message.getUid());
		assertEquals(9, message.getTid());
		assertEquals("老王", message.getUserName());
		assertEquals("集合了", message.getMsg());
		// The millisecond timestamp arrives as a string and is read into a long.
		assertEquals(1400000000123L, message.getTimestamp());
		assertEquals("香山穿越", message.getTitle());
		// Status 1 comes from the parser, as no key in the answer carries it.
		assertEquals(1, message.getStatus());
	}

	@Test
	public void locationsAndApplicantsBecomeUsers() throws Exception {
		assertNull(JsonUtils.parseLocationList(null));
		List<User> located = JsonUtils.parseLocationList(new JSONObject("{\"location_list\":["
				+ "{\"uid\":2,\"nickname\":\"老王\",\"lat\":39904200,\"lng\":116407400,\"timestamp\":\"1400000000\"},"
				+ "{\"uid\":3,\"nickname\":\"小李\",\"lat\":1,\"lng\":1,\"timestamp\":\"later\"}]}"));
		// The second entry's timestamp "later" is not a number, so only the first entry comes
		// back.
		assertEquals(1, located.size());
		// lat and lng are integers divided by 1,000,000: 39904200 gives 39.9042 and 116407400
		// gives 116.4074.
		assertEquals(39.9042, located.get(0).getLatitude(), 1e-9);
		assertEquals(116.4074, located.get(0).getLongitude(), 1e-9);
		assertEquals(1400000000, located.get(0).getTimestamp());

		List<User> applicants = JsonUtils.parseApplyUsers(new JSONObject("{\"apply_list\":["
				+ "{\"uid\":2,\"username\":\"老王\",\"nusers\":3,\"verified\":1,\"role\":0}]}"));
		User applicant = applicants.get(0);
		assertEquals("老王", applicant.getUsername());
		// nusers maps to the user count.
		assertEquals(3, applicant.getUserCount());
		assertEquals(1, applicant.getVerified());
		assertEquals(0, applicant.getRole());
	}

	@Test
	public void removeCachedEventDropsEveryEntryOfTheTid() throws Exception {
		GlobalContext context = GlobalContext.getInstance();
		// Removing from a preference that was never written leaves it reading as the empty string.
		JsonUtils.removeCachedEvent(1, "hd_already_apply");
		assertEquals("", MySharedPreferences.getStringPref(context, "hd_already_apply"));

		// Two entries share id 1, to show that every match is removed and not only the first.
		MySharedPreferences.putStringPref(context, "hd_already_apply", "[{\"id\":1,\"title\":\"a\",\"start_time\":10},"
				+ "{\"id\":2,\"title\":\"b\",\"start_time\":20},{\"id\":1,\"title\":\"a\",\"start_time\":10}]");
		JsonUtils.removeCachedEvent(1, "hd_already_apply");
		JSONObject kept = new org.json.JSONArray(
				MySharedPreferences.getStringPref(context, "hd_already_apply")).getJSONObject(0);
		// Only the entry with id 2 is left, with its fields unchanged.
		assertEquals(1, new org.json.JSONArray(MySharedPreferences.getStringPref(context, "hd_already_apply")).length());
		assertEquals(2, kept.getLong("id"));
		assertEquals("b", kept.getString("title"));
		assertEquals(20, kept.getLong("start_time"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sortsKeepEqualPinyinAndLevelsInTheirOrder() throws Exception {
		// ChooseProvince sorts provinces by pinyin, the search page its banner pages by level.
		List<Prov> provinces = new ArrayList<Prov>(Arrays.asList(new Prov("陕西", "shaanxi", "shanxi"),
				new Prov("山西", "shanxi", "shanxi"), new Prov("安徽", "anhui", "anhui")));
		// Collections.sort is stable, so entries the comparator holds equal keep their input
		// order; anhui sorts first and the two shanxi entries stay in the order given.
		Collections.sort(provinces, new HotProvLevelComparator());
		assertEquals("安徽陕西山西", provinces.get(0).getName() + provinces.get(1).getName() + provinces.get(2).getName());

		List<JSONObject> pages = new ArrayList<JSONObject>();
		for (String page : new String[] {"a:2", "b:1", "c:1"}) {
			// Each page gets a one-letter title and its level as a string, so "a:2" gives title a
			// and level "2".
			pages.add(new JSONObject().put("title", page.substring(0, 1)).put("level", page.substring(2)));
		}
		Collections.sort(pages, new ComparatorList());
		// Lower levels come first, and b and c, both at level 1, keep their input order.
		assertEquals("bca", pages.get(0).getString("title") + pages.get(1).getString("title")
				+ pages.get(2).getString("title"));
	}
}
