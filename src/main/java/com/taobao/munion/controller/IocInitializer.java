package com.taobao.munion.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.taobao.munion.base.AppUtils;
import com.taobao.munion.base.AsyncTaskManager;
import com.taobao.munion.base.BaseAsyncTask;
import com.taobao.munion.base.BeanConfig;
import com.taobao.munion.base.Log;
import com.taobao.munion.base.MunionConfig;
import com.taobao.munion.base.ioc.IocContainer;
import com.taobao.munion.controller.ioc.ResourceLoader;
import com.taobao.munion.exception.MunionException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Initializes the Munion IOC container: verifies the required permissions and loads
 * the bean configurations, keeping a reference count of initializations.
 */
public class  IocInitializer {
	
	/**
	 * onInit receives the context the initialization ran with.
	 */
	public interface InitCallback {
		void onInit(Context context, IocContainer container);
		void onError(MunionException error);
	}

	private IocContainer iocContainer;
	private int refCount = 0;
	private AppUtils appUtils;
	
	// Permission
	private static final String[] PERMISSIONS = new String[]{
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.ACCESS_WIFI_STATE",
		"android.permission.READ_PHONE_STATE",
		"android.permission.WRITE_EXTERNAL_STORAGE",
		"android.permission.INTERNET",
		"android.permission.CHANGE_WIFI_STATE",};

	private String[] beanPaths = null;
	
	static {
		// Core beans always load. Banner and interstitial configs load only when their view
		// classes are on the classpath.
		List<String> configs = new ArrayList<String>();
		configs.add("munion_core_beans.xml");

		try {
			Class.forName("com.taobao.munion.view.banner.MunionBannerView");
			configs.add("munion_banner_beans.xml");
		} catch (ClassNotFoundException e) {
		}
		try {
			Class.forName("com.taobao.munion.view.interstitial.MunionInterstitialView");
			configs.add("munion_interstitial_beans.xml");
		} catch (ClassNotFoundException e) {
		}
		
		String[]paths = new String[configs.size()];
		for (int i = 0; i < configs.size(); i++) {
			paths[i] = configs.get(i);
		}
		initPaths = paths;
	}
	static String[] initPaths;
	/**
	 * One write lock shared by all instances. synchronized on initialize only serializes calls per
	 * instance.
	 */
	static final Lock initLock = new ReentrantReadWriteLock().writeLock();
	
	/**
	 * Rebuilds the container when this context has no live initialization, or when a requested
	 * path is not among the previous ones. Otherwise it only counts another reference. Both paths
	 * resume the container. Null beanPaths only logs and returns the current container, which may
	 * be null.
	 */
	private synchronized IocContainer initialize(Context context, InitCallback callback, String...beanPaths ) throws Exception {
		try {
			
			initLock.lock();

			// Every entry in PERMISSIONS must be granted. One missing aborts before any state
			// changes.
			if(!hasPermissions(context)) {
				throw new MunionException("verify permission failed.");
			}
			
			// If different paths are passed than previously, then force a re-initialize
			boolean reInit = false;
			String[] previousBeanPaths = getBeanPaths();
			
			
			
			if(beanPaths != null) {
				// Check to see if our beans have already been init
				if(isInitializedFor(context)) {
					if(previousBeanPaths != null) {
						// Only new paths trigger a rebuild. A subset of the previous paths counts
						// as already initialized.
						for (String p : beanPaths) {
							int idx = indexOf(previousBeanPaths, p);
							if(idx < 0) {
								Log.i("New path found for beans ["+p+"].  Re-initializing Munion");
								
								reInit = true;
								refCount = 0;
								
								// The destroyed object is kept and re-initialized below, since
								// only a null container is replaced.
								if(iocContainer != null) {
									Log.i("Destroying IOC container");
									iocContainer.destroy();
								}
								break;
							}
						}
					} else {
						Log.wtf("Munion reported as initialize, but no initPaths were found.  This should not happen!");
						release();
						reInit = true;
					}
				} else {
					reInit = true;
				}
				

				if(reInit) { 
					// If different beanPath specified, re-initialize
					this.beanPaths = beanPaths;
					
					if(iocContainer == null) {
						iocContainer = createContainer();
						// 没有create new就会抛出异常
					} 
					// The cast below requires iocContainer to be a ResourceLoader.
					BeanConfig beanConfig = createBeanConfig();
					beanConfig.setConfig(createConfig());
					
					
					((ResourceLoader)iocContainer).init(context, beanConfig, beanPaths);
					// Binder Activity stuff
					bindContainer(context, iocContainer, callback);
					
					Log.i("Initized IOC Container complete.");
				} else {
					// All beans already initialized, just increase our ref counter
					refCount ++;
					Log.i("no need reinstall ioc container.");
				}

				resumeContainer(context);
				
			} else {
				Log.e("Attempt to initialize Munion with null bean config paths");
			}
			
		} finally {
				initLock.unlock();
		}
		
		return iocContainer;
	}

	private boolean hasPermissions(Context context) throws MunionException {
		for (String perm : PERMISSIONS) {
			if(!hasPermission(context, perm)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Factory method for creating a new config
	 */
	private MunionConfig createConfig() {
		return new MunionConfig();
	}	

	/**
	 * 遍历数组Array中是否存在value
	 */
	protected int indexOf(String[] Array,String value){
		// Returns the first matching index or -1. Array elements must be non-null because equals
		// is called on them.
		int i=0;
		while(i<Array.length){
			if(Array[i].equals(value))
				return i;
			else
				i++;
		}
		return -1;
	}
	
	/**
	 * Synchronous. Any failure, including a missing permission, yields null and the exception is
	 * dropped.
	 */
	public IocContainer initContainer(Context context){
		IocContainer container = null;
		try {
			container = initialize(context, null, initPaths);
		} catch (Exception e) {
		}
		return container;
	}
	
	public void onActivityPause(Activity activity) {
		pauseContainer(activity);
	}
	
	public void onActivityCreated(Activity activity, Bundle bundle) {
	}
	
	/**
	 * Binds the external container to the internal instance and fires the given InitListener callback.  
	 * 
	 * @param context A valid context
	 * @param container The IoC container to bind.  This should be fully initialized
	 * @param callback An optional callback in which to notify the caller of init success.  May be null.
	 */
	public synchronized void bindContainer(Context context, IocContainer container, InitCallback callback) {
		// A failure in onResume is only logged. The callback still fires.
		if(!isInitializedFor(context)) { // Just to be safe
			try {
				this.iocContainer = container;
				this.iocContainer.onResume(context);
			} catch (Exception e) {
				Log.e("initalize failed.");
			}
			refCount = 1;
		} else {
			refCount++;
		}

		if(callback != null) {
			callback.onInit(context, container);
		}
	}
	
	/**
	 * Asynchronously initializes the container with the default bean config paths.
	 * @param context
	 * @param initListener An optional listener in which to receive notifications on the state of the initalization.
	 */
	public void initAsync(Context context, InitCallback initListener) {
		// Runs initialize in the background. The result arrives in InitTask.handleResult.
		new InitTask(this, context, initPaths, initListener).execute(new Void[0]);
	}
	
	/**
	 * Shuts down the container. If {@code all} is true, waits up to 10 seconds for running tasks,
	 * destroys the container and resets the state; otherwise only one reference is released
	 * via {@link #release()}.
	 */
	public synchronized void shutdown(boolean all) {
		// Waits at most 10 seconds, then destroys the container whether or not pending tasks
		// finished.
		if(all) {
			if(AsyncTaskManager.hasPendingTasks()) {
				AsyncTaskManager.await(10, TimeUnit.SECONDS);
			}
			
			if(iocContainer != null) {
				iocContainer.destroy();
			}
			
			refCount = 0;
			// With refCount at 0, the next initialize always rebuilds.
			beanPaths = null;
		} else {
			release();
		}
	}
	

	/**
	 * Checks whether the given permission is granted to this package.
	 * @param context
	 * @param perm
	 */
	public boolean hasPermission(Context context, String perm) {
		return context.getPackageManager().checkPermission(perm, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Returns the bean config paths of the last initialization, or null if none were set.
	 */
	protected String[] getBeanPaths() {
		return beanPaths;
	}

	
	/**
	 * Releases one reference. If the reference count drops to zero, the container is shut down.
	 */
	public synchronized void release() {
		refCount--;
		// Zero or below triggers a full shutdown, so extra releases stay harmless to the count.
		if(refCount <= 0) {
			shutdown(true);
		}
	}

	/**
	 * Returns true if the container has been initialized for the given context.
	 * @param context
	 */
	public boolean isInitializedFor(Context context) {
		// Contexts are compared by identity, so a different Activity instance counts as not
		// initialized.
		return refCount > 0 && iocContainer.getContext() == context;
	}

	public IocContainer getContainer() {
		return iocContainer;
	}


	/**
	 * Inner class for handling an async init
	 *
	 */
	static class InitTask extends BaseAsyncTask {
		
		/**
		 * Held weakly so the task does not keep an Activity alive. If it was collected, initialize
		 * receives null.
		 */
		private WeakReference<Context> contextRef;
		private InitCallback callback;
		private String[] paths;
		private Exception error;
		private IocInitializer controller;
		
		public InitTask(IocInitializer controller, Context context, String[] paths, InitCallback callback) {
			this.contextRef = new WeakReference<Context>(context);
			this.paths = paths;
			this.callback = callback;
			this.controller = controller;
		}

		public IocContainer loadContainer(Void... params) {
			IocContainer container = null;
			try {
				container = controller.initialize(contextRef.get(), null, paths);
			} catch (Exception e) {
				error = e;
			}
			return container;
		}
		
		protected void handleResult(IocContainer container) {
			// A null container without a recorded error means initialize returned without
			// throwing, e.g. because of null paths.
			if(container == null) {
				if(callback != null) {
					if(error != null) {
						callback.onError(MunionException.wrap(error));
					} else {
						callback.onError(new MunionException("Failed to initialize Socialize instance"));
					}
				} else {
					Log.e(new MunionException("Failed to initialize Socialize instance"), "");
				}
			} else {
				if(callback != null) {
					callback.onInit(contextRef.get(), container);
				}
			}
		}	

		@Override
		protected void onResult(Object result) {
			handleResult((IocContainer) result);
		}

		@Override
		public Object doInBackground(Object[] params) {
			return loadContainer((Void[]) params);
		}
		
	}
	
	/**
	 * initialize casts the result to ResourceLoader, so overrides must keep that type.
	 */
	protected ResourceLoader createContainer() {
		return new ResourceLoader();
	}
	
	protected void pauseContainer(Context context) {
		if(iocContainer != null) {
			iocContainer.onPause(context);
		}
	}

	protected void resumeContainer(Context context) {
		if(iocContainer != null) {
			iocContainer.onResume(context);
		}
	}
	
	protected BeanConfig createBeanConfig() {
		return new BeanConfig();
	}
}
