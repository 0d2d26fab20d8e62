/*
 * Turns JSON replies and cached JSON strings into the app's model objects: users, event lists,
 * event details, chat and private messages, member locations, applicants and app entries. Every
 * parser catches the exception it expects, prints the stack trace and returns whatever it had
 * built so far. Callers can therefore get short lists or half-filled objects instead of an error.
 * Several list parsers return Object[] holders whose slot layout differs per method and must be
 * read by index. The two synchronized methods share a SharedPreferences cache of events stored
 * under a caller-given key: removeCachedEvent reads it through loadCachedEvents, filters it and
 * writes it back.
 */
package cn.zaldanix.hd.utils;

import android.util.Log;

import cn.zaldanix.hd.GlobalContext;
import cn.zaldanix.hd.MySharedPreferences;
import cn.zaldanix.hd.model.App;
import cn.zaldanix.hd.model.ChatRoomBean;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.model.LvyeHdDetail;
import cn.zaldanix.hd.model.MessageListBean;
import cn.zaldanix.hd.model.MessageViewBean;
import cn.zaldanix.hd.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers. The only shared state is the preference cache that removeCachedEvent
 * and loadCachedEvents touch.
 */
public class JsonUtils {

	/**
	 * 返回当前帐号信息获取
	 * 
	 * @param json
	 * @return
	 */
	public static User parseUser(JSONObject json) {
		// Expects every field nested under "account". A missing field stops parsing at that point,
		// and the returned user keeps defaults for that field and all later ones.
		User user = new User();
		try {
			JSONObject acjson = json.getJSONObject("account");
			user.setAvatar(acjson.getString("avatar"));
			user.setEmail(acjson.getString("email"));
			user.setLevel(acjson.getString("level"));
			user.setSessionId(acjson.getString("session_id"));
			// uid arrives as a string and is parsed here. A non-numeric value throws
			// NumberFormatException, which the JSONException handler does not catch.
			user.setUid(Long.parseLong(acjson.getString("uid")));
			user.setUsername(acjson.getString("username"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * 解析活动列表
	 * 
	 * @param json
	 * @return
	 */
	public static List<Event> parseEventList(String json) {
		// A null input yields an empty list, not null, and malformed JSON also yields an empty
		// list. Every key is optional and only present keys are copied, so absent fields keep the
		// Event defaults. A field of the wrong type ends the loop, and the events parsed before it
		// are returned.
		List<Event> list = new ArrayList<Event>();
		if (json != null) {
			try {
				JSONArray array = new JSONArray(json);
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					Event event = new Event();
					// tid -活动id
					// title -活动标题
					// leader_name -领队名称
					// image_url -活动图片,可独立加载
					// start_time -活动开始日期
					// end_time -活动结束日期
					// napplied -报名人数
					// remain_num -剩余名额

					if (obj.has("tid")) {
						event.setTid(obj.getLong("tid"));
					}
					if (obj.has("title")) {
						event.setTitle(obj.getString("title"));
					}
					if (obj.has("leader_name")) {
						event.setLeaderName(obj.getString("leader_name"));
					}
					if (obj.has("image_url")) {
						event.setImageUrl(obj.getString("image_url"));
					}
					if (obj.has("start_time")) {
						event.setStartTime(obj.getLong("start_time"));
					}
					if (obj.has("end_time")) {
						event.setEndTime(obj.getLong("end_time"));
					}
					if (obj.has("napplied")) {
						event.setAppliedCount(obj.getLong("napplied"));
					}
					if (obj.has("remain_num")) {
						event.setRemainNum(obj.getLong("remain_num"));
					}
					if (obj.has("cost")) {
						event.setCost(obj.getString("cost"));
					}
					if (obj.has("level")) {
						event.setLevel(obj.getString("level"));
					}
					if (obj.has("deadline")) {
						event.setSignupDeadline(obj.getLong("deadline"));
					}
					if (obj.has("nature")) {
						event.setNature(obj.getString("nature"));
					}
					if (obj.has("eventstatus")) {
						event.setEventStatus(obj.getString("eventstatus"));
					}

					list.add(event);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return list;
	}

	public static List<Map<String, String>> parseNameLevelMaps(JSONArray array) {

		// Each element becomes a map with exactly the keys "name" and "level". An element lacking
		// either key stops the loop, and the maps already built are returned.
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			for (int i = 0; i < array.length(); i++) {
				Map<String, String> hashMap = new HashMap<String, String>();
				hashMap.put("name", array.getJSONObject(i).getString("name"));
				hashMap.put("level", array.getJSONObject(i).getString("level"));
				list.add(hashMap);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 解析聊天信息
	 * 
	 * @param object
	 * @param subject
	 * @return
	 */
	public static List<ChatRoomBean> parseChatMessages(JSONObject object, String subject) {
		// The same subject is stored as the title of every message, and each message gets status
		// 1. A missing "msg_list" gives an empty list. A bad element ends the loop, and the
		// messages before it are kept.
		List<ChatRoomBean> messages = new ArrayList<ChatRoomBean>();
		try {
			JSONArray jsonArray = object.getJSONArray("msg_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				ChatRoomBean m = new ChatRoomBean();
				m.setPk(obj.getLong("pk"));
				m.setUid(obj.getLong("uid"));
				m.setTid(obj.getLong("tid"));
				m.setUserName(obj.getString("nickname"));
				m.setMsg(obj.getString("msg"));
				m.setTitle(subject);
				// The timestamp arrives as a string and is parsed to long here.
				m.setTimestamp(Long.parseLong(obj.getString("timestamp")));
				m.setStatus(1);
				messages.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messages;
	}

	/**
	 * 从缓存的活动列表中删除指定活动
	 * 
	 * @param tid
	 * @param key
	 */
	public synchronized static void removeCachedEvent(long tid, String key) {
		// Rebuilds the cached array, keeping each entry whose tid differs, so every duplicate of
		// that tid is removed. For example, cached tids 5, 7, 5 with tid 5 leave only 7. Entries
		// are written back with the "id", "title" and "start_time" keys that loadCachedEvents
		// reads. Both methods lock on the class, so this read-filter-write does not interleave
		// with another call to either.
		List<Event> events = loadCachedEvents(key);
		JSONArray eventiesArray = new JSONArray();
		// A null list means the stored string was blank, and in that case nothing is written. If
		// loadCachedEvents stopped at a bad entry, only the entries before it are written back.
		if (events != null) {
			try {

				for (int i = 0; i < events.size(); i++) {
					JSONObject object = new JSONObject();
					if (events.get(i).getTid() != tid) {
						object.put("id", events.get(i).getTid());
						object.put("title", events.get(i).getTitle());
						object.put("start_time", events.get(i).getStartTime());
						eventiesArray.put(object);
					}
				}

				MySharedPreferences.putStringPref(GlobalContext.getInstance(), key,
						eventiesArray.toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从my_events数据得到当前活动信息
	 * 
	 * @param object
	 * @return
	 */
	public static Event parseCurrentEvent(JSONObject object) {
		// tid stays 0 when no entry carries one, which includes an empty "my_events" array. Every
		// element is read into the same Event, so a later entry's field replaces an earlier one's
		// and the result can mix entries. For example, entries {tid 3, title A} then {tid 9} give
		// tid 9 with title A.
		if (object == null) {
			return null;
		}
		Event event = new Event();
		event.setTid(0L);
		try {

			JSONArray jArray = object.getJSONArray("my_events");
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject obj = (JSONObject) jArray.get(i);
				Log.d("", "getJsonFromCurrentEvent=" + obj.toString());
				if (obj.has("tid"))
					event.setTid(obj.getLong("tid"));
				if (obj.has("title"))
					event.setTitle(obj.getString("title"));
				if (obj.has("image_url"))
					event.setImageUrl(obj.getString("image_url"));
				// The leader name key here is "leaderuname", not the "leader_name" used by the
				// list parsers.
				if (obj.has("leaderuname"))
					event.setLeaderName(obj.getString("leaderuname"));
				if (obj.has("leader_uid"))
					event.setLeaderUid(obj.getLong("leader_uid"));
				if (obj.has("leader_phone"))
					event.setLeaderPhone(obj.getString("leader_phone"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return event;
	}

	public static List<App> parseAppList(JSONArray array) {
		// Each entry needs all four string fields. The first entry missing one ends parsing, and
		// the apps before it are kept.
		List<App> appList = new ArrayList<App>();
		try {
			for (int i = 0; i < array.length(); i++) {
				App app = new App();
				app.setImgUrl(array.getJSONObject(i).getString("img_url"));
				app.setName(array.getJSONObject(i).getString("name"));
				app.setSummary(array.getJSONObject(i).getString("summary"));
				app.setDownload(array.getJSONObject(i).getString("download"));
				appList.add(app);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return appList;
	}

	/**
	 * 活动列表解析
	 * 
	 * @param json
	 * @return
	 */
	public static Object[] parseHashedEventList(final String json) {
		// Null or empty input gives null rather than an empty holder. On success the holder is
		// [Long hash, Integer count, List<Event>].
		if (json == null || "".equals(json)) {
			return null;
		}

		Object[] objs = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// The array is created before any field is read, so a failure leaves the later slots
			// null. For example, a missing "event_list" returns hash and count with slot 2 null. A
			// missing "hash" returns all three slots null.
			objs = new Object[3];
			objs[0] = jsonObject.getLong("hash");
			objs[1] = jsonObject.getInt("count");

			List<Event> list = new ArrayList<Event>();
			JSONArray jsonArray = jsonObject.getJSONArray("event_list");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				// Each element is mapped key for key the same way as in parseEventList.
				Event event = new Event();
				// tid -活动id
				// title -活动标题
				// leader_name -领队名称
				// image_url -活动图片,可独立加载
				// start_time -活动开始日期
				// end_time -活动结束日期
				// napplied -报名人数
				// remain_num -剩余名额

				if (obj.has("tid")) {
					event.setTid(obj.getLong("tid"));
				}
				if (obj.has("title")) {
					event.setTitle(obj.getString("title"));
				}
				if (obj.has("leader_name")) {
					event.setLeaderName(obj.getString("leader_name"));
				}
				if (obj.has("image_url")) {
					event.setImageUrl(obj.getString("image_url"));
				}
				if (obj.has("start_time")) {
					event.setStartTime(obj.getLong("start_time"));
				}
				if (obj.has("end_time")) {
					event.setEndTime(obj.getLong("end_time"));
				}
				if (obj.has("napplied")) {
					event.setAppliedCount(obj.getLong("napplied"));
				}
				if (obj.has("remain_num")) {
					event.setRemainNum(obj.getLong("remain_num"));
				}
				if (obj.has("cost")) {
					event.setCost(obj.getString("cost"));
				}
				if (obj.has("level")) {
					event.setLevel(obj.getString("level"));
				}
				if (obj.has("deadline")) {
					event.setSignupDeadline(obj.getLong("deadline"));
				}
				if (obj.has("nature")) {
					event.setNature(obj.getString("nature"));
				}
				if (obj.has("eventstatus")) {
					event.setEventStatus(obj.getString("eventstatus"));
				}
				list.add(event);

			}
			objs[2] = list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objs;
	}

	/**
	 * 活动详情解析
	 * 
	 * @param json
	 * @return
	 */
	public static LvyeHdDetail parseEventDetail(final String json) {
		// Null or empty input returns null. JSON that fails to parse also returns null, because
		// event is created only after parsing succeeds. A missing "event_info" returns an empty
		// detail, and any later failure returns the fields set before it.
		if (json == null || "".equals(json)) {
			return null;
		}

		LvyeHdDetail event = null;
		try {
			JSONObject obj = new JSONObject(json);
			event = new LvyeHdDetail();
			JSONObject eventInfo = obj.getJSONObject("event_info");

			if (eventInfo.has("tid")) {
				event.setHdId(eventInfo.getLong("tid"));
			}

			if (eventInfo.has("title")) {
				event.setTitle(eventInfo.getString("title"));
			}
			if (eventInfo.has("summary")) {
				event.setSummary(eventInfo.getString("summary"));
			}
			if (eventInfo.has("start_time")) {
				event.setStartTime(eventInfo.getLong("start_time"));
			}
			if (eventInfo.has("end_time")) {
				event.setEndTime(eventInfo.getLong("end_time"));
			}

			if (eventInfo.has("gather_time")) {
				event.setGatherTime(eventInfo.getString("gather_time"));
			}
			if (eventInfo.has("gather_place")) {
				event.setGatherPlace(eventInfo.getString("gather_place"));
			}

			if (eventInfo.has("apply_number")) {
				event.setApplyNumber(eventInfo.getLong("apply_number"));
			}

			// Remaining places are need minus confirmed, with each taken as 0 when absent. For
			// example, need 20 and confirmed 12 give 8, while a missing need with 12 confirmed
			// gives -12.
			long need_number = eventInfo.has("need_number") ? eventInfo
					.getLong("need_number") : 0;
			long comfirm_number = eventInfo.has("comfirm_number") ? eventInfo
					.getLong("comfirm_number") : 0;
			event.setRemainNum(need_number - comfirm_number);

			if (eventInfo.has("cost")) {
				event.setCost(eventInfo.getString("cost"));
			}
			if (eventInfo.has("prepaid")) {
				event.setPrepaid(eventInfo.getString("prepaid"));
			}

			if (eventInfo.has("mobile")) {
				event.setLeaderPhone(eventInfo.getString("mobile"));
			}
			if (eventInfo.has("event_status")) {
				event.setEventStatus(eventInfo.getString("event_status"));
			}
			if (eventInfo.has("apply_status")) {
				event.setApplyStatus(eventInfo.getString("apply_status"));
			}
			if (eventInfo.has("level")) {
				event.setLevel(eventInfo.getString("level"));
			}
			if (eventInfo.has("description")) {
				event.setDescription(eventInfo.getString("description"));
			}
			if (eventInfo.has("scheduling")) {
				event.setScheduling(eventInfo.getString("scheduling"));
			}
			if (eventInfo.has("precautions")) {
				event.setPrecautions(eventInfo.getString("precautions"));
			}
			if (eventInfo.has("ufield")) {
				event.setUfield(eventInfo.getString("ufield"));
			}
			if (eventInfo.has("nature")) {
				event.setNature(eventInfo.getString("nature"));
			}
			if (eventInfo.has("cancel_status")) {
				event.setCancelable(eventInfo.getBoolean("cancel_status"));
			}

			if (eventInfo.has("insure")) {
				event.setInsure(eventInfo.getString("insure"));
			}
			if (eventInfo.has("insurance_required")) {
				event.setInsuranceRequired(eventInfo.getInt("insurance_required"));
			}
			if (eventInfo.has("insureplan")) {
				event.setInsurePlan(eventInfo.getString("insureplan"));
			}
			if (eventInfo.has("transport")) {
				event.setTransport(eventInfo.getString("transport"));
			}
			if (eventInfo.has("mileage")) {
				event.setMileage(eventInfo.getLong("mileage"));
			}
			if (eventInfo.has("expiration")) {
				event.setExpiration(eventInfo.getLong("expiration"));
			}

			if (eventInfo.has("is_friend_limit")) {
				event.setFriendLimit(eventInfo.getBoolean("is_friend_limit"));
			}
			if (eventInfo.has("is_blacklist")) {
				event.setBlacklist(eventInfo.getBoolean("is_blacklist"));
			}
			if (eventInfo.has("startprovince")) {
				event.setStartProvince(eventInfo.getString("startprovince"));
			}
			if (eventInfo.has("startcity")) {
				event.setStartCity(eventInfo.getString("startcity"));
			}
			if (eventInfo.has("destprovince")) {
				event.setDestProvince(eventInfo.getString("destprovince"));
			}
			if (eventInfo.has("destcity")) {
				event.setDestCity(eventInfo.getString("destcity"));
			}
			if (eventInfo.has("dest_place")) {
				event.setDestPlace(eventInfo.getString("dest_place"));
			}
			// isNull is true both for a missing key and for JSON null, so either case skips cost
			// details and leaves them unset.
			if (!eventInfo.isNull("cost_detail")) {
				JSONArray costs = eventInfo.getJSONArray("cost_detail");
				List<LvyeHdDetail.Cost_detail> list = new ArrayList<LvyeHdDetail.Cost_detail>();
				for (int i = 0; i < costs.length(); i++) {
					JSONObject costdetail = costs.getJSONObject(i);
					LvyeHdDetail.Cost_detail cost_detail = event.new Cost_detail();
					if (!costdetail.isNull("id")) {
						cost_detail.id = costdetail.getLong("id");
					}
					// "ftype" is read after "type", so it wins when both are present. In the same
					// way, "subject" overrides "description" and "mandatory" overrides "ismust".
					if (costdetail.has("type") && !costdetail.isNull("type")) {
						cost_detail.type = costdetail.getString("type");
					}
					if (costdetail.has("ftype") && !costdetail.isNull("ftype")) {
						cost_detail.type = costdetail.getString("ftype");
					}

					if (!costdetail.isNull("price")) {
						cost_detail.price = costdetail.getString("price");
					}
					// Only the string "1" means mandatory, so "0", "true" or "" all give false.
					// getString coerces a number, so a numeric 1 also counts as mandatory.
					if (costdetail.has("ismust")) {
						if (costdetail.getString("ismust").equals("1"))
							cost_detail.mandatory = true;
						else
							cost_detail.mandatory = false;
					}
					if (costdetail.has("mandatory")) {
						cost_detail.mandatory = costdetail.getBoolean("mandatory");
					}
					if (costdetail.has("description")) {
						cost_detail.description = costdetail.getString("description");
					}
					if (costdetail.has("subject")) {
						cost_detail.description = costdetail.getString("subject");
					}

					// 保险费用单独保存，其余费用放入列表
					if ("insure".equals(cost_detail.type)) {
						event.setInsureCost(cost_detail);
					} else {
						list.add(cost_detail);
					}
				}
				event.setCostDetails(list);
			}

			if (eventInfo.has("commercialFeeType")) {
				event.setCommercialFeeType(eventInfo.getInt("commercialFeeType"));
			}

			// The commercial fee needs all three text fields. A missing one throws, which skips
			// the leader, deputies and images.
			if (eventInfo.has("commercialFee")
					&& !eventInfo.isNull("commercialFee")) {
				JSONObject commercialFeeIO = eventInfo
						.getJSONObject("commercialFee");
				LvyeHdDetail.CommercialFee commerceFee = event.new CommercialFee();
				commerceFee.feeInclude = commercialFeeIO.getString("fee_include");
				commerceFee.feeExclude = commercialFeeIO.getString("fee_exclude");
				commerceFee.feeNote = commercialFeeIO.getString("fee_note");
				event.setCommercialFee(commerceFee);
			}
			// has() is true even when the value is JSON null. In that case getJSONObject throws
			// and the remaining sections are skipped.
			if (eventInfo.has("leader_info")) {
				JSONObject leaderInfo = eventInfo.getJSONObject("leader_info");
				LvyeHdDetail.Leader_info leader_info = event.new Leader_info();
				leader_info.id = leaderInfo.getLong("uid");
				leader_info.name = leaderInfo.getString("leader_name");
				leader_info.avatarUrl = leaderInfo.getString("leader_avatar");
				event.setLeaderInfo(leader_info);
			}
			if (eventInfo.has("deputy_leaders")
					&& !eventInfo.isNull("deputy_leaders")) {
				JSONArray deputyLeadersIO = eventInfo
						.getJSONArray("deputy_leaders");
				List<LvyeHdDetail.Deputy_leaders> list = new ArrayList<LvyeHdDetail.Deputy_leaders>();
				for (int i = 0; i < deputyLeadersIO.length(); i++) {
					JSONObject deputyleaders = deputyLeadersIO.getJSONObject(i);
					LvyeHdDetail.Deputy_leaders deputy_leaders = event.new Deputy_leaders();
					// Each deputy needs uid, name and avatar. One incomplete deputy aborts the
					// whole deputy list and the images after it.
					deputy_leaders.deputyId = deputyleaders.getLong("uid");
					deputy_leaders.deputyName = deputyleaders.getString("leader_name");
					deputy_leaders.leaderAvatar = deputyleaders.getString("leader_avatar");
					list.add(deputy_leaders);
				}

				event.setDeputyLeaders(list);
			}
			// Only each image's "thumb" URL is kept.
			if (eventInfo.has("images")) {
				JSONArray imagesListIO = eventInfo.getJSONArray("images");
				List<LvyeHdDetail.Images> list = new ArrayList<LvyeHdDetail.Images>();
				for (int i = 0; i < imagesListIO.length(); i++) {
					JSONObject images = imagesListIO.getJSONObject(i);
					LvyeHdDetail.Images image = event.new Images();
					image.imageUrl = images.getString("thumb");
					list.add(image);
				}

				event.setImages(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return event;
	}

	public static Object[] parseMyEvents(JSONObject jsonObject) {
		// Null input gives null. On success the holder is [null, null, List<Event>, String hash].
		// Slots 0 and 1 are set to Integer 0 only when parsing throws.
		if (jsonObject == null || "".equals(jsonObject)) {
			return null;
		}

		Object[] objs = null;
		try {
			objs = new Object[4];
			// The hash is read before the list, so a missing "hash" also leaves slot 2 null.
			objs[3] = jsonObject.getString("hash");
			List<Event> list = new ArrayList<Event>();

			JSONArray jsonArray = jsonObject.getJSONArray("my_events");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				Event event = new Event();

				if (obj.has("tid")) {
					event.setTid(obj.getLong("tid"));
				}
				if (obj.has("title")) {
					event.setTitle(obj.getString("title"));
				}
				if (obj.has("start_time")) {
					event.setStartTime(obj.getLong("start_time"));
				}
				if (obj.has("end_time")) {
					event.setEndTime(obj.getLong("end_time"));
				}
				if (obj.has("leader_name")) {
					event.setLeaderName(obj.getString("leader_name"));
				}
				if (obj.has("level")) {
					event.setLevel(obj.getString("level"));
				}
				// The event's nature comes from "property" here, not "nature".
				if (obj.has("property")) {
					event.setNature(obj.getString("property"));
				}
				if (obj.has("image_url")) {
					event.setImageUrl(obj.getString("image_url"));
				}
				if (obj.has("channel")) {
					event.setChannel(obj.getLong("channel"));
				}
				// Marks every event from this source with type 1.
				event.setType(1);
				list.add(event);
			}
			objs[2] = list;
		} catch (JSONException e) {
			objs[0] = 0;
			objs[1] = 0;
			e.printStackTrace();
		}

		return objs;
	}

	/**
	 * 解析活动列表（events或activity）
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Object[] parseEventsOrActivities(JSONObject jsonObject) {
		// Null input gives null. The holder is [String hash, List<Event>]. "events" is preferred
		// when both keys exist, and if neither exists slot 1 gets an empty list. A missing "hash"
		// leaves both slots null.
		if (jsonObject == null) {
			return null;
		}
		Object[] objs = null;

		try {
			objs = new Object[2];
			List<Event> list = new ArrayList<Event>();
			objs[0] = jsonObject.getString("hash");
			JSONArray jsonArray = null;
			if (jsonObject.has("events")) {
				jsonArray = jsonObject.getJSONArray("events");
			} else if (jsonObject.has("activity")) {
				jsonArray = jsonObject.getJSONArray("activity");
			}
			if (jsonArray == null) {
				objs[1] = list;
				return objs;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				Event event = new Event();
				if (obj.has("tid")) {
					event.setTid(obj.getLong("tid"));
				}
				if (obj.has("title")) {
					event.setTitle(obj.getString("title"));
				}
				if (obj.has("start_time")) {
					event.setStartTime(obj.getLong("start_time"));
				}
				if (obj.has("leader_name")) {
					event.setLeaderName(obj.getString("leader_name"));
				}
				if (obj.has("level")) {
					event.setLevel(obj.getString("level"));
				}
				if (obj.has("property")) {
					event.setNature(obj.getString("property"));
				}
				if (obj.has("gather_time")) {
					event.setGatherTime(obj.getString("gather_time"));
				}
				if (obj.has("image_url")) {
					event.setImageUrl(obj.getString("image_url"));
				}
				if (obj.has("channel")) {
					event.setChannel(obj.getLong("channel"));
				}
				if (obj.has("end_time")) {
					event.setEndTime(obj.getLong("end_time"));
				}
				if (obj.has("status")) {
					event.setStatus(obj.getString("status"));
				}
				list.add(event);
			}
			objs[1] = list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return objs;
	}

	/**
	 * 返回报名id、是否需要支付及金额
	 * 
	 * @param json
	 * @return
	 */
	public static String[] parseApplyInfo(String json) {
		// Null or empty input gives null. Slot 0 holds the apply id, slot 1 the must-pay value and
		// slot 2 the cost, all as strings. A missing field leaves its slot and all later slots
		// null.
		if (json == null || "".equals(json)) {
			return null;
		}

		String[] applyInfo = new String[3];
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject obj = jsonObject.getJSONObject("apply");
			applyInfo[0] = obj.getString("apply_id");
			applyInfo[1] = obj.getString("must_pay");
			applyInfo[2] = obj.getString("cost");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return applyInfo;
	}

	/**
	 * A blank stored string, including one that is only whitespace, returns null. A non-blank
	 * string returns a list, possibly cut short at the first bad entry. Each entry must have "id",
	 * "title" and "start_time", the keys removeCachedEvent writes.
	 */
	private synchronized static List<Event> loadCachedEvents(String key) {

		String json = MySharedPreferences.getStringPref(GlobalContext.getInstance(), key);
		List<Event> events = new ArrayList<Event>();
		if ("".equals(json.trim())) {
			events = null;
		} else {
			try {
				JSONArray eventsArray = new JSONArray(json);

				for (int i = 0; i < eventsArray.length(); i++) {
					JSONObject object = eventsArray.getJSONObject(i);
					Event event = new Event();
					event.setTid(object.getLong("id"));
					event.setTitle(object.getString("title"));
					event.setStartTime(object.getLong("start_time"));
					events.add(event);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return events;
	}

	public static List<MessageListBean> parseMessageList(JSONObject json) {
		// Reads the "data" array inside "messagelist". Numeric fields arrive as strings and go
		// through Long.parseLong or Integer.parseInt; their NumberFormatException is not caught by
		// this handler.
		List<MessageListBean> messageList = new ArrayList<MessageListBean>();
		try {
			JSONArray jsonArray = json.getJSONObject("messagelist").getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MessageListBean m = new MessageListBean();
				m.setPlid(Long.parseLong(obj.getString("plid")));
				m.setUid(Long.parseLong(obj.getString("uid")));
				m.setIsNew(Integer.parseInt(obj.getString("isnew")));
				m.setAuthorId(Long.parseLong(obj.getString("authorid")));
				m.setSubject(obj.getString("subject"));
				m.setDateline(Long.parseLong(obj.getString("dateline")));
				m.setLastUpdate(Long.parseLong(obj.getString("lastupdate")));
				// The "touid" value is stored as the group id.
				m.setGroupId(Long.parseLong(obj.getString("touid")));
				m.setLastAuthorId(Long.parseLong(obj.getString("lastauthorid")));
				m.setLastAuthor(obj.getString("lastauthor"));
				m.setPmId(Long.parseLong(obj.getString("pmid")));
				m.setMsgFromId(Long.parseLong(obj.getString("msgfromid")));
				m.setMsgFrom(obj.getString("msgfrom"));
				m.setMessage(obj.getString("message"));
				m.setMsgToId(Long.parseLong(obj.getString("msgtoid")));
				m.setToUsername(obj.getString("tousername"));
				messageList.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return messageList;
	}

	public static List<MessageViewBean> parseMessageViews(JSONObject json) {
		// Every view gets send status 1. "dateline" becomes the create time, kept separate from
		// "founddateline". As with the message list, numeric strings are parsed outside the
		// JSONException's reach.
		List<MessageViewBean> messageViewList = new ArrayList<MessageViewBean>();
		try {
			JSONArray jsonArray = json.getJSONArray("messageview");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				MessageViewBean m = new MessageViewBean();
				m.setPlid(Long.parseLong(obj.getString("plid")));
				m.setAuthorId(Long.parseLong(obj.getString("authorid")));
				m.setPmType(obj.getString("pmtype"));
				m.setSubject(obj.getString("subject"));
				m.setMembers(obj.getString("members"));
				m.setCreateTime(Long.parseLong(obj.getString("dateline")));
				m.setPmId(Long.parseLong(obj.getString("pmid")));
				m.setMessage(obj.getString("message"));
				m.setFounderUid(Long.parseLong(obj.getString("founderuid")));
				m.setFoundDateline(Long.parseLong(obj.getString("founddateline")));
				m.setToUid(Long.parseLong(obj.getString("touid")));
				m.setAuthor(obj.getString("author"));
				m.setMsgFromId(Long.parseLong(obj.getString("msgfromid")));
				m.setMsgFrom(obj.getString("msgfrom"));
				m.setMsgToId(Long.parseLong(obj.getString("msgtoid")));
				m.setSendStatus(1);
				messageViewList.add(m);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return messageViewList;
	}

	/**
	 * 解析成员位置列表
	 * 
	 * @param object
	 * @return
	 */
	public static List<User> parseLocationList(JSONObject object) {
		// Null input gives null; otherwise a list is returned. This handler catches every
		// Exception, so a bad number string or a missing field ends the loop and keeps the users
		// parsed before it.
		if (object == null) {
			return null;
		}
		List<User> list = new ArrayList<User>();

		try {
			JSONArray locations = object.getJSONArray("location_list");
			for (int i = 0; i < locations.length(); i++) {
				JSONObject obj = locations.getJSONObject(i);
				User user = new User();
				user.setUid(obj.getLong("uid"));
				user.setUsername(obj.getString("nickname"));
				// lat and lng arrive as ints and pass through AMapUtil.microDegreesToDegrees
				// before they are stored.
				user.setLatitude(AMapUtil.microDegreesToDegrees(obj.getInt("lat")));
				user.setLongitude(AMapUtil.microDegreesToDegrees(obj.getInt("lng")));
				user.setTimestamp(Long.parseLong(obj.getString("timestamp")));

				list.add(user);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 解析活动报名者
	 * 
	 * @param obj
	 * @return
	 */
	public static List<User> parseApplyUsers(final JSONObject obj) {
		// obj is used directly and must be non-null. Each applicant needs all five fields, and the
		// first incomplete entry ends the list with earlier users kept.
		List<User> users = new ArrayList<User>();
		try {
			JSONArray jsonArray = obj.getJSONArray("apply_list");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jo = jsonArray.getJSONObject(i);
				User user = new User();
				user.setUid(jo.getLong("uid"));
				user.setUsername(jo.getString("username"));
				user.setUserCount(jo.getLong("nusers"));
				user.setVerified(jo.getInt("verified"));
				user.setRole(jo.getInt("role"));
				users.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return users;
	}

}
