/*
 * Loads and shows a rewarded video through the ad SDK and reports granted rewards to a game
 * server. The inherited showAd leads to loadAd, whose load callback stores the ad and registers
 * this object as its interaction listener. Once the video is cached it is shown, the show callback
 * records the eCPM, and a valid reward posts a form on a background thread, then calls
 * sdk.watchVideoCallBack() in the JavaScript engine. Static fields hold device ID, IP, channels
 * and eCPM shared between the ad flow and the report; getChannelInfo, getIPThred and getDeviceId
 * fill them, and any left unset are sent with their defaults.
 */
package org.cocos2dx.javascript.page;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.meituan.android.walle.ChannelInfo;
import com.meituan.android.walle.WalleChannelReader;
import com.qq.e.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RewardVideoPage extends BaseAdPage implements TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    private static final String TAG = RewardVideoPage.class.getSimpleName();
    /**
     * Set by the load callback and cleared on close; null means no ad is waiting to show.
     */
    private TTRewardVideoAd rvad;
    /**
     * Filled only by getDeviceId and sent as the imei field; empty until then.
     */
    private static String mDeviceId = "";

    /**
     * Last shown ad's eCPM as text, written by printShowInfoNew from onAdShow; "0" until an ad has
     * shown.
     */
    public static String mECPM = "0";
    /**
     * Both channel fields stay empty unless getChannelInfo finds channel info in the package.
     */
    public static String mFirstchannel = "";
    /**
     * Set by publicIpAddress on a worker thread; empty until that finishes, or if the fetch fails.
     */
    public static String mIP = "";

    public static String mSubchannel = "";

    // The game's server and the public-IP service; a run points them at this machine
    public static String mServer = "http://203.0.113.10:5000";
    public static String mIpUrl = "http://checkip.amazonaws.com/";

    @Override
    public void loadAd() {

        // Orientation 1 with an empty mediation slot; posId comes from the base class, where it
        // starts empty.
        this.adSlot = new AdSlot.Builder()
                .setCodeId(this.posId)
                .setOrientation(1)
                .setMediationAdSlot(new MediationAdSlot.Builder().build())
                .build();
        // Results arrive at onError or onRewardVideoAdLoad on this object; nothing is shown here.
        this.adLoader.loadRewardVideoAd(this.adSlot, this);

    }

    @Override
    public void onError(int errCode, String errMsg) {
        Log.e(TAG, "onError code:" + errCode + " msg:" + errMsg);
        sendErrorEvent(errCode, errMsg);
        // Clearing the flag lets the next showAd try again; the toast uses the app's main
        // activity, not the one passed to showAd.
        isShowAd = false;
        Toast.makeText(AppActivity.m_activity, "errCode: " + errCode + ", errMsg: " + errMsg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        Log.i(TAG, "onRewardVideoAdLoad");
        this.rvad = ad;
        // The same object gets both normal and play-again interactions, so a replay's reward also
        // reaches onRewardArrived.
        this.rvad.setRewardAdInteractionListener(this);
        this.rvad.setRewardPlayAgainInteractionListener(this);
    }

    @Override
    public void onRewardVideoCached() {
        // The no-argument overload only logs; showing happens in the overload that takes the ad.
        Log.i(TAG, "onRewardVideoCached");
    }

    @Override
    public void onRewardVideoCached(TTRewardVideoAd ad) {
        Log.i(TAG, "onRewardVideoCached ttRewardVideoAd");
        // Shows the ad stored at load time rather than the argument; if none was stored, nothing
        // is shown.
        TTRewardVideoAd rewardAd = this.rvad;
        if (rewardAd != null) {
            rewardAd.showRewardVideoAd(this.activity);
        }
    }

    @Override
    public void onAdShow() {
        Log.i(TAG, "onAdShow");
        TTRewardVideoAd rewardAd = this.rvad;
        if (rewardAd != null) {
            // Stores the eCPM in mECPM so a later reward post carries the price of the ad just
            // shown.
            printShowInfoNew(rewardAd.getMediationManager().getShowEcpm().getEcpm());
        }
    }

    @Override
    public void onAdVideoBarClick() {
        Log.i(TAG, "onAdVideoBarClick");
    }

    @Override
    public void onAdClose() {
        Log.i(TAG, "onAdClose");
        // Dropping the ad and clearing the flag let the next showAd load a fresh one.
        this.rvad = null;
        isShowAd = false;
    }

    @Override
    public void onVideoComplete() {
        Log.i(TAG, "onVideoComplete");
    }

    @Override
    public void onVideoError() {
        Log.i(TAG, "onVideoError");
        // Frees the flag for a retry; the ad reference is kept until close.
        isShowAd = false;
    }

    @Override
    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
        // Only logs; the reward is handled in onRewardArrived.
        String msg = "verify:" + rewardVerify + " amount:" + rewardAmount + " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
        Log.e(TAG, "onRewardVerify " + msg);
    }

    @Override
    public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
        // Cleared before the validity check, so even an invalid reward frees the flag.
        isShowAd = false;
        if (!isRewardValid) return;
        try {
            // Status "1" marks a granted reward; sendPost returns at once, and network errors are
            // handled inside its own thread, not here.
            sendPost("1");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Script calls run on the game's GL thread, so the callback is posted there rather than
        // called directly.
        AppActivity.m_appactivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("sdk.watchVideoCallBack()");
            }
        });
    }

    @Override
    public void onSkippedVideo() {
        Log.i(TAG, "onSkippedVideo");
        isShowAd = false;
    }

    /**
     * Reads channel data written into the installed package; if none is found, both channel fields
     * keep their previous values.
     */
    public static void getChannelInfo() {

        ChannelInfo channelInfo = WalleChannelReader.getChannelInfo(AppActivity.m_activity.getApplicationContext());

        Log.i("getChannelInfo", " channelInfo " + channelInfo);

        if (channelInfo != null){
            channelInfo.getChannel(); // 以渠道号：WDJ为例，返回：WDJ
            channelInfo.getExtraInfo(); // 以渠道号：P:WDJ 000001 S:sssss为例，返回：{000001=, S=sssss}

            String subchannel = WalleChannelReader.get(AppActivity.m_activity, "subchannel");
            String firstchannel = WalleChannelReader.get(AppActivity.m_activity, "firstchannel");
            // A missing extra key is treated like an empty one
            subchannel = (subchannel == null) ? "" : subchannel.trim();
            firstchannel = (firstchannel == null) ? "" : firstchannel.trim();

            // Blank or missing values fall back to "1" and "2"; e.g. firstchannel " 07 " trims to
            // "07" and is kept.
            mFirstchannel = (firstchannel.equals(""))?"1":firstchannel;
            mSubchannel = (subchannel.equals(""))?"2":subchannel;

            Log.i("getChannelInfo", " getChannelInfo subchannel" + subchannel + " firstchannel:" +firstchannel);
        }

    }

    /**
     * Network work cannot run on Android's main thread, so a plain thread runs runnable, which
     * posts a message to handler and then fetches the IP.
     */
    public static void getIPThred(){
        Thread newThread = new Thread(runnable);
        newThread.start();
    }

    /**
     * Only logs the bundle's text; the IP itself never passes through this handler.
     */
    static Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        super.handleMessage(msg);

        Bundle bundle = msg.getData();
        String val = bundle.getString("value");
        Log.i(TAG, "请求结果:" + val);
        }

    };

    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
        Message msg = new Message();
        Bundle data = new Bundle();

        // The message carries fixed text and is sent before the fetch, so the log shows no IP.
        data.putString("value", "请求结果");
        msg.setData(data);

        handler.sendMessage(msg);
        // mIP stays empty until this call returns on the worker thread.
        RewardVideoPage.publicIpAddress();
        }

    };

    /**
     * Blocks on the network, so it belongs off the main thread; on failure it stores and returns
     * the empty string.
     */
    public static String publicIpAddress() {
        String res = sendGet();
        mIP = res;
        Log.i(TAG, "publicIpAddress:" + res);

        return res;
    }

    /**
     * Reads the whole response and joins lines without separators, e.g. a body "x\n" becomes "x";
     * a caught IOException yields "".
     */
    private static String sendGet(){

        HttpURLConnection connection = null;
        try{
            URL getUrl = new URL(mIpUrl);
            connection = (HttpURLConnection) getUrl.openConnection();
            Log.i(TAG, "sendGet---1:");
// 设置请求方式
            connection.setRequestMethod("GET");
// 设置http请求属性
            connection.setRequestProperty("User-Agent", "User-Agent");
            Log.i(TAG, "sendGet---3:");
// 创建输入流
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            StringBuffer result = new StringBuffer();
// 读取数据
            while((line = reader.readLine()) != null){
                result.append(line);
            }
            reader.close();
            connection.disconnect();
            Log.i(TAG, "获取ip:" + result);
            System.out.println(result.toString());
            return result.toString();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            if (connection != null) connection.disconnect();
        }

        return "";
    }

    /**
     * Builds a multipart form from the static fields and sends it as a POST on a new thread, so it
     * returns before the server answers and the response is closed unread. The URL query repeats
     * the same values except ecpm, platform and adv_type.
     */
    public static void sendPost(String status) throws IOException {

      String imei = mDeviceId;
      String model = Build.MODEL;
      // The manufacturer is sent as the brand field.
      String carrier = Build.MANUFACTURER;
      String ecmp = mECPM;
      Log.i(TAG, "sendPost imei:" + imei + " model:" + model+ " carrier:" + carrier + " eCPM:" + ecmp+ " status:" + status+ " mIP:" + mIP
      + " mFirstchannel:" + mFirstchannel + " mSubchannel:" + mSubchannel);

        // A new client for each report; request errors are only printed.
        final OkHttpClient client = new OkHttpClient().newBuilder().build();

        // first_app is the app's display name from string resources.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imei", imei)
                .addFormDataPart("first_channel", mFirstchannel)
                .addFormDataPart("sub_channel", mSubchannel)
                .addFormDataPart("first_app", AppActivity.m_activity.getResources().getString(R.string.app_name))
                .addFormDataPart("brand", carrier)
                .addFormDataPart("model", model)
                .addFormDataPart("status",status)
                .addFormDataPart("ip",mIP)
                .addFormDataPart("platform", "CSJ")
                .addFormDataPart("adv_type", "Reward")
                .addFormDataPart("ecpm", ecmp)
                .build();
        final Request request = new Request.Builder()
                .url(mServer + "/api/reward/video?imei="+imei+"&first_channel="+mFirstchannel+"&sub_channel="+mSubchannel+"&first_app="+AppActivity.m_activity.getResources().getString(R.string.app_name)+"&brand="+carrier+"&model="+model+"&status="+status+"&ip="+mIP)
                .method("POST", body)
                .build();

        Runnable networkTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // execute blocks, which is why it runs on its own thread; closing the response
                    // releases the connection.
                    client.newCall(request).execute().close();
                }catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(networkTask).start();

    }

    /**
     * Stores the ID for later reports as the imei field; nothing here checks it.
     */
    public static void getDeviceId(String imei) {
        mDeviceId = imei;
    }

    /**
     * Called from onAdShow; getCSJEcpm returns the stored value.
     */
    public static void printShowInfoNew(String ecpm) {
        mECPM = ecpm;
    }

    /**
     * Returns the last recorded eCPM, "0" before any ad has shown.
     */
    public static String getCSJEcpm() {
        Log.d(TAG, "Reward getCSJEcpm: \n" + mECPM);
        return mECPM;
    }
}
