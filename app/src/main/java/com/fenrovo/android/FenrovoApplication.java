/*
 * Application subclass that holds app-wide state behind a static instance: the current day, a
 * diary created on first use, the user, three caches, the in-app billing binding and the currently
 * resumed activity. onCreate stores the instance first, then builds the user and caches, starts
 * the billing bind and registers lifecycle callbacks. The static getters dereference instance, so
 * they rely on onCreate having run.
 */
package com.fenrovo.android;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.multidex.MultiDexApplication;

import com.android.vending.billing.IInAppBillingService;
import com.fenrovo.android.model.Day;
import com.fenrovo.android.model.Diary;
import com.fenrovo.android.model.User;
import com.fenrovo.android.model.caches.FoodCache;
import com.fenrovo.android.model.caches.MetricsCache;
import com.fenrovo.android.model.caches.NutrientsCache;

public class FenrovoApplication extends MultiDexApplication {
	/**
	 * volatile so a day set through setCurDay on one thread is seen by getCurDay on another.
	 */
	private volatile Day day;
	private Diary diary;
	
	private static FenrovoApplication instance;

	/**
	 * Set true right after bindService is called, not when the connection arrives, and reset to
	 * false on disconnect.
	 */
	public volatile boolean inAppServinceBound = false;

	private IInAppBillingService mService;

	private ServiceConnection mServiceConn;
	
	private User user;

	private MetricsCache metricsCache;
	
	private NutrientsCache nutrientsCache;
	
	private FoodCache foodCache;

	private Activity activeActivity;
	
	@Override
	  public void onCreate() {
		super.onCreate();
	    // Assigned before setup so the static accessors can reach this object while the caches
	    // load.
	    instance = this;
	    user = new User();
	    
	    setupCaches();
	    setInAppBillingSettings(getPackageName(), this);
	    setupActivityListener();
	}
	
	public static Diary getDiary()
	{
		// The diary is created on first request and the same object is returned afterwards.
		if (instance.diary == null) {
			instance.diary = new Diary(); 
		}
		
		return  instance.diary;
	}
	
	public static Day getCurDay()
	{
		return  instance.day;
	}
	
	public static void setCurDay(Day day)
	{
		instance.day = day;
	}
	
	public static FenrovoApplication get() {
	    return instance;
	  }

	/**
	   * Binds to the Play Store in-app billing service.
	   */
	  public void setInAppBillingSettings(String packageName, Application application) {
	      // Binding is asynchronous: mService stays null until onServiceConnected runs, so
	      // getBillingService can return null early on or after a disconnect.
	      mServiceConn = new ServiceConnection() {
	          @Override
	          public void onServiceDisconnected(ComponentName name) {
	              mService = null;
	              inAppServinceBound = false;
	          }

	          @Override
	          public void onServiceConnected(ComponentName name, 
	                  IBinder service) {
	              mService = IInAppBillingService.Stub.asInterface(service);
	          }
	      };
	      
	      Intent serviceIntent =
	              new Intent("com.android.vending.billing.InAppBillingService.BIND");
	      	  serviceIntent.setPackage("com.android.vending");
	      // BIND_AUTO_CREATE creates the service if needed and keeps it alive while bound.
	      application.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	      inAppServinceBound = true;
	  }


	public IInAppBillingService getBillingService() {
		return mService;
	}
	
	public User getCurrentUser()
	{
		return this.user;
	}

	public MetricsCache getMetricsCache()
	{
		return this.metricsCache;
	}
	
	public NutrientsCache getNutrientsCache()
	{
		return this.nutrientsCache;
	}

	/**
	 * Metrics and nutrients are loaded at startup; the food cache starts without any load call.
	 */
	private void setupCaches() {
		this.metricsCache = new MetricsCache();
		this.metricsCache.loadMetrics();

		this.nutrientsCache = new NutrientsCache();
		this.nutrientsCache.loadNutrients();
		
		this.foodCache = new FoodCache();
	}
	

    private void setupActivityListener() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) {
                // activeActivity holds the resumed activity and is cleared on pause.
                // getActiveActivity therefore returns null between screens or while the app is in
                // the background.
                activeActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activeActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }

	public Activity getActiveActivity() {
		return activeActivity;
	}

	public FoodCache getFoodCache() {
		return foodCache;
	}
}
