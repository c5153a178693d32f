/*
 * Game activity: onCreate stores it in two static fields and starts RewardVideoPage's channel and
 * IP lookups; showRewardVideo then shows a rewarded ad on its UI thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.os.Bundle;

import org.cocos2dx.javascript.page.RewardVideoPage;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    public static Activity m_activity;
    public static AppActivity m_appactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        m_appactivity = this;
        RewardVideoPage.getChannelInfo();
        RewardVideoPage.getIPThred();
    }

    // Called by the game's scripts
    public static void showRewardVideo() {
        // Works only after onCreate has set m_activity.
        m_activity.runOnUiThread(() -> new RewardVideoPage().showAd(m_activity));
    }
}
