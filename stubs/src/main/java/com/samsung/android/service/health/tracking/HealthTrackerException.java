package com.samsung.android.service.health.tracking;

import internal.TrackerUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Locale;

public class HealthTrackerException extends Exception {

    public PackageManager packageManager;
    public static final String className = HealthTrackerException.class.getName();
    /**
     * -1 matches neither constant. Until a code is assigned, hasResolution returns false and
     * resolve only logs.
     */
    public int errorCode = -1;
    public static final int PACKAGE_NOT_INSTALLED = 0;
    public static final int OLD_PLATFORM_VERSION = 1;

    public HealthTrackerException(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * This constructor leaves packageManager null. Only the other constructor supports
     * hasResolution and resolve.
     */
    public HealthTrackerException(String detailMessage) {
        super(detailMessage);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean hasResolution() {
        if (this.errorCode == PACKAGE_NOT_INSTALLED || this.errorCode == OLD_PLATFORM_VERSION) {
            // The error is resolvable only when one of the two store packages is installed to
            // open.
            return  ((TrackerUtils.isPackageInstalled(packageManager, "com.android.vending") || TrackerUtils.isPackageInstalled(packageManager, "com.sec.android.app.samsungapps"))? true : false);
        }
        else return false;
    }

     /**
     * @param activity
     */
    public void resolve(Activity activity) {
         
        if(activity == null) {
            throw new IllegalArgumentException("The input argument is null");
        }
        if(activity.getBaseContext() == null) {
            throw new IllegalArgumentException("The input activity is wrong");
        }
            
        if (this.errorCode == PACKAGE_NOT_INSTALLED || this.errorCode == OLD_PLATFORM_VERSION) {
            String appStoreUrl = "";
            String cc = "";
            // The country code is read once and cached in TrackerUtils. Only a nonempty value is
            // stored.
            if (TextUtils.isEmpty(TrackerUtils.countryCode)){
            	 // Read the country code from the system properties
                try {
                    Class<?> SemClass = Class.forName("android.os.SemSystemProperties");
                        Method getMethod = SemClass.getMethod("get", new Class[] { String.class });
                        String strProperty = getMethod.invoke(SemClass, new Object[] { "ro.csc.countryiso_code" }).toString();

                        if (strProperty != null && !strProperty.isEmpty()) {
                            TrackerUtils.countryCode = strProperty.toUpperCase(Locale.US);
                        }
                    
                } catch (RuntimeException re) {
                    Log.i(TrackerUtils.TAG,re.getMessage());
                    throw re;
                } catch (Exception e) {
	                try {
	                    Class<?> SemClass = Class.forName("android.os.SystemProperties");
	                    Method getMethod = SemClass.getMethod("get", new Class[] { String.class });
	                    String strProperty = getMethod.invoke(SemClass, new Object[] { "ro.csc.countryiso_code" }).toString();
	                    if (strProperty != null && !strProperty.isEmpty()) {
	                        TrackerUtils.countryCode = strProperty.toUpperCase(Locale.US);
	                    }
	                } catch (RuntimeException re) {
	                	Log.i(TrackerUtils.TAG,re.getMessage());
	                    throw re;
	                } catch (Exception e1) {
	                    Log.i(TrackerUtils.TAG,"[getCountryCode] Fail to read CountryCode from SEP & Sdl");
	                }
                }
                // The KR default applies to this call only and is not cached, so the next resolve
                // reads the property again.
                if (TextUtils.isEmpty(TrackerUtils.countryCode)){
                    cc = "KR";
                }else{
                	cc = TrackerUtils.countryCode;
                }
            }
            else{
            	cc = TrackerUtils.countryCode;
            }
            // For China the com.sec.android.app.samsungapps store is preferred. Elsewhere Google
            // Play comes first, with that store as the fallback.
            if (cc.equalsIgnoreCase(Locale.CHINA.getCountry()) && TrackerUtils.isPackageInstalled(this.packageManager, "com.sec.android.app.samsungapps")) {
                appStoreUrl = "samsungapps://ProductDetail/com.samsung.android.service.health";
            }
            else if (TrackerUtils.isPackageInstalled(this.packageManager, "com.android.vending")) {
                appStoreUrl = "https://play.google.com/store/apps/details?id=com.samsung.android.service.health";
            }
            else if (TrackerUtils.isPackageInstalled(this.packageManager, "com.sec.android.app.samsungapps")) {
                appStoreUrl ="samsungapps://ProductDetail/com.samsung.android.service.health";
            }
            // When neither store is installed this throws, rather than starting an intent that
            // nothing can handle.
            if (appStoreUrl.equals(""))
                throw new IllegalStateException("No app store found , cannot resolve");

            Intent appStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(appStoreUrl));
            activity.startActivity(appStoreIntent);
        }
        else {
            Log.i(className,"Error Code " + this.errorCode);
        }
    }
}
