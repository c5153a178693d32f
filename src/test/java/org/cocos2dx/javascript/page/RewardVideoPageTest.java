/*
 * Robolectric tests of RewardVideoPage with the stub ad SDK, whose load and playback run as tasks
 * on the main looper, and with a MockWebServer as the report server. One test checks the report
 * and the game callback after a full ad; the other checks that only one ad shows at a time until
 * an end callback clears it.
 */
package org.cocos2dx.javascript.page;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.AppActivityTest;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoPageTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private AppActivity activity;

    @Before
    public void startWithTheServerOnThisMachine() throws Exception {
        // Reply for the one report the first test waits for.
        server.enqueue(new MockResponse());
        RewardVideoPage.mIpUrl = "http://127.0.0.1:1/";
        RewardVideoPage.mServer = "http://" + server.getHostName() + ":" + server.getPort();
        activity = AppActivityTest.start();
        // Waiting out the failed IP lookup leaves ip empty in the report.
        AppActivityTest.awaitIp("");
    }

    @Test
    public void rewardIsReportedAndTheGameCalledBack() throws Exception {
        RewardVideoPage.mFirstchannel = "11";
        RewardVideoPage.mSubchannel = "22";
        MediationBaseManager.showEcpm = "12.5";
        // This IMEI is the one expected in the report.
        RewardVideoPage.getDeviceId("860000000000001");

        AppActivity.showRewardVideo();
        // Runs the posted show task and the stub's queued load and playback on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        RecordedRequest report = server.takeRequest(5, SECONDS);
        // The test does not set first_app, and brand and model are Robolectric's Build values.
        assertEquals("/api/reward/video?imei=860000000000001&first_channel=11&sub_channel=22&first_app=Jingshang"
                + "&brand=robolectric&model=robolectric&status=1&ip=", report.getPath());
        List<String> fields = new ArrayList<>();
        String boundary = MediaType.get(report.getHeader("Content-Type")).parameter("boundary");
        try (MultipartReader reader = new MultipartReader(report.getBody(), boundary)) {
            for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                String name = part.headers().get("Content-Disposition").replaceAll(".*name=\"(.*)\"", "$1");
                fields.add(name + "=" + part.body().readUtf8());
            }
        }
        assertEquals(List.of("imei=860000000000001", "first_channel=11", "sub_channel=22", "first_app=Jingshang",
                "brand=robolectric", "model=robolectric", "status=1", "ip=", "platform=CSJ",
                "adv_type=Reward", "ecpm=12.5"), fields);
        // The bridge stub logs each script, so this checks the game's callback.
        assertEquals("evalString sdk.watchVideoCallBack()",
                ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge").get(0).msg);
        assertEquals("12.5", RewardVideoPage.getCSJEcpm());
    }

    @Test
    public void oneAdAtATimeUntilAnEndFreesIt() {
        RewardVideoPage page = new RewardVideoPage();
        Runnable[] ends = {page::onAdClose, page::onSkippedVideo, page::onVideoError,
                () -> page.onRewardArrived(false, 0, new Bundle()), () -> page.onError(40001, "no fill")};
        // Each round: a shown ad blocks a second page, which never makes a loader, until one end
        // callback clears isShowAd for the next round.
        for (Runnable end : ends) {
            page.showAd(activity);
            RewardVideoPage other = new RewardVideoPage();
            other.showAd(activity);
            assertNull(other.adLoader);
            end.run();
            assertFalse(BaseAdPage.isShowAd);
        }
        // The main looper is never idled here, so the stub never plays an ad and nothing reaches
        // the game.
        assertEquals(List.of(), ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge"));
        assertEquals("errCode: 40001, errMsg: no fill", ShadowToast.getTextOfLatestToast());
    }
}
