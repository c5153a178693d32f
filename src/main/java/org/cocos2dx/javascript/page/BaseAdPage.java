/*
 * Base for ad screens. showAd records the activity and, if no ad is active, sets the shared flag,
 * creates an ad loader from the SDK's ad manager and calls the subclass's loadAd. Subclasses clear
 * isShowAd when their ad ends or fails; until then later showAd calls do nothing. The event hooks
 * are empty here for subclasses to override.
 */
package org.cocos2dx.javascript.page;

import android.app.Activity;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public abstract class BaseAdPage {
    private static final String TAG = "BaseAd";
    /**
     * Static, so one flag guards every ad page in the process, not each instance.
     */
    public static boolean isShowAd;
    protected Activity activity;
    protected String posId = "";
    protected TTAdNative adLoader;
    protected AdSlot adSlot;

    public abstract void loadAd();

    public void showAd(Activity activity) {
        this.activity = activity;
        Log.i(TAG, "showAd isShowAd:" + isShowAd);
        // Only one ad is loaded and shown at a time
        if (!isShowAd) {
            isShowAd = true;
            // Created before loadAd because subclasses load through adLoader.
            this.adLoader = TTAdSdk.getAdManager().createAdNative(activity);
            loadAd();
        }
    }

    protected void sendEvent(String event) {
    }

    protected void sendErrorEvent(int errCode, String errMsg) {
    }

    protected void sendEcmpEvent(MediationBaseManager mediationManager) {
        if (mediationManager != null) {
            Log.i(TAG, "sendEcmpEvent");
            Log.i(TAG, "sendEcmpEvent adEcpmInfo:" + mediationManager.getShowEcpm().getEcpm());
        }
    }
}
