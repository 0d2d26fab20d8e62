/*
 * Handles "hot" events through one shared instance. It requests them from the server, reads cached
 * events by nature from the local database and replaces the cache. Results go to a single
 * IHotEventProcessor field, so the last setListener wins. loadHotEvents passes the raw Response to
 * onResponse and leaves parsing to the listener, while onEventsLoaded is called only by
 * loadCachedEvents. setActivity should come before loadHotEvents, because the response handler is
 * built with that activity.
 */
package cn.zaldanix.hd.processor;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import cn.zaldanix.hd.http.HDJsonHttpResponseHandler;
import cn.zaldanix.hd.http.HttpUtils;
import cn.zaldanix.hd.http.Response;
import cn.zaldanix.hd.model.Event;
import cn.zaldanix.hd.support.database.manage.EventManager;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;
import java.util.List;

public class HotEventProcessor {

	private Activity activity;
	private static HotEventProcessor instance;
	IHotEventProcessor listener;
	private final String className = getClass().getName();
	
	private HotEventProcessor(){
		
	}
	
	public static HotEventProcessor getInstance(){
		if ( instance == null ){
			instance = new HotEventProcessor();
		}
		return instance;
	}
	
	public final void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public final void setListener(IHotEventProcessor listener){
		this.listener = listener;
	}
	
	public static interface IHotEventProcessor {
		void onEventsLoaded(List<Event> events);
		void onFinished();
		void onResponse(Response response);
	}
	
	/**
	 * Always asks for 20 per page; hash selects the page and province is sent as startpro.
	 * onResponse fires only on success, while onFinished fires on every completion.
	 */
	public final void loadHotEvents(String hash,String nature,String province){
		Log.d( "" ,"loadData");
		RequestParams params = new RequestParams();
		params.put("page_num", "20");
		params.put("hash", hash);
		params.put("nature", nature);
		Log.d( "" , "proviceValue=" + province);
		Log.d( "" , "lastHash=" + hash);
		params.put("startpro", province);
		
	
		HttpUtils.get("http://api.outdoor.example/index.php/event/hoteventv2", params,
				new HDJsonHttpResponseHandler( activity ) {
					
					@Override
					public final void handleResponse(Response response) {
						super.handleResponse(response);
						if(response.isSuccess() && listener != null){
							listener.onResponse( response );
						}
					}
					
					@Override
					public void onFinish() {
						super.onFinish();
						if ( listener != null ){
							listener.onFinished();
						}
					}
				});
	
	}
	
	/**
	 * Returns at once with null. The list arrives later through onEventsLoaded on the main thread,
	 * or is dropped if no listener is set then.
	 */
	public final List<Event> loadCachedEvents(final String nature){
		new AsyncTask<Void, Void, List<Event>>() {
			
			@Override
			protected List<Event> doInBackground(Void... params) {
				return EventManager.getEventsByNature(nature);
			}
			@Override
			protected void onPostExecute(List<Event> result) {
				if ( listener != null ){
					listener.onEventsLoaded(result);
				}
			}
		}.execute();
		return null;
	}

	/**
	 * Runs in the background with no callback, and changes the caller's Event objects in place.
	 */
	public final void saveEvents(final List<Event> events){
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				// Before the cache is replaced, each incoming event with a cached tid takes the
				// cached currentMembers. For example, cached tid 42 with 8 members makes incoming
				// tid 42 report 8, whatever count it arrived with. The nested scan is cached size
				// times incoming size.
				List<Event> oldEvents = EventManager.getEventsByNature("");
				Iterator<Event> it = oldEvents.iterator();
				while(it.hasNext()){
					Event cachedEvent  = it.next();
					Iterator<Event> it2 = events.iterator();
					while(it2.hasNext()){
						Event event = it2.next();
						if(cachedEvent.getTid() == event.getTid()){
							event.setCurrentMembers(cachedEvent.getCurrentMembers());
						}
					}
				}
				// The delete must come after the comparison above, because the old rows are the
				// source of the copied counts. The incoming list is then stored with status
				// normal.
				EventManager.deleteCachedEvents();
				EventManager.saveMyEvents(events, Event.MY_EVENT_STATUT.normal);
				return null;
			}
		}.execute();
	}
	
}
