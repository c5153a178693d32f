/*
 * Robolectric tests of AppActivity's start-up. They check that the activity stores itself, that
 * channel extras come from an APK Signing Block built by the test and set as the app's sourceDir,
 * and that the public IP comes from a MockWebServer. Before each test both URLs point at port 1,
 * where connections are refused, unless a test swaps in a server.
 */
package org.cocos2dx.javascript;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.cocos2dx.javascript.page.RewardVideoPage;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * The ID that WalleChannelReader looks up in the Signing Block.
     */
    private static final int CHANNEL = 0x71777777;

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    public static AppActivity start() {
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Polls up to 100 times, 50 ms apart, since the IP may arrive after start returns.
     */
    public static void awaitIp(String ip) throws InterruptedException {
        for (int i = 0; i < 100 && !ip.equals(RewardVideoPage.mIP); i++) {
            Thread.sleep(50);
        }
        assertEquals(ip, RewardVideoPage.mIP);
    }

    @Before
    public void noNetwork() {
        // Nothing listens on port 1 of this machine
        RewardVideoPage.mIpUrl = "http://127.0.0.1:1/";
        RewardVideoPage.mServer = "http://127.0.0.1:1";
    }

    @Test
    public void programStarts() throws Exception {
        RewardVideoPage.mIP = "unknown";
        AppActivity activity = start();
        assertSame(activity, AppActivity.m_activity);
        assertSame(activity, AppActivity.m_appactivity);
        // With the IP URL unreachable, the lookup leaves an empty IP in place of "unknown".
        awaitIp("");
    }

    @Test
    public void channelIsReadFromTheApk() throws Exception {
        installApk(CHANNEL, "{\"channel\":\"WDJ\",\"firstchannel\":\" 11 \",\"subchannel\":\"22\"}");
        start();
        assertEquals("11", RewardVideoPage.mFirstchannel);
        assertEquals("22", RewardVideoPage.mSubchannel);
    }

    @Test
    public void missingOrBlankExtrasDefaultAndAnApkWithoutChannelChangesNothing() throws Exception {
        installApk(CHANNEL, "{\"channel\":\"WDJ\",\"subchannel\":\" \"}");
        start();
        assertEquals("1", RewardVideoPage.mFirstchannel);
        assertEquals("2", RewardVideoPage.mSubchannel);

        RewardVideoPage.mFirstchannel = "5";
        RewardVideoPage.mSubchannel = "6";
        // No pair has the channel ID, so no channel info is found and the values set just above
        // stay.
        installApk(0x7109871a, "{\"firstchannel\":\"9\"}");
        start();
        assertEquals("5", RewardVideoPage.mFirstchannel);
        assertEquals("6", RewardVideoPage.mSubchannel);
    }

    @Test
    public void publicIpIsAskedAtStart() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("198.51.100.7\n"));
            RewardVideoPage.mIpUrl = server.url("/").toString();
            start();
            awaitIp("198.51.100.7");
        }
    }

    // An APK with no entries: its Signing Block holds one ID-value pair, then comes the end of the central directory
    private void installApk(int id, String value) throws Exception {
        byte[] bytes = value.getBytes(UTF_8);
        // For an n-byte value the buffer holds: block size n+36 (all of the block after that
        // field), pair length n+4 (ID plus value), ID, value, the size again and the magic. A
        // 22-byte end record follows, whose central-directory offset n+44 points just past the
        // block, so the block starts at 0; its last two bytes stay zero as the comment length. For
        // n=10 the file has 76 bytes.
        ByteBuffer apk = ByteBuffer.allocate(bytes.length + 66).order(ByteOrder.LITTLE_ENDIAN);
        apk.putLong(bytes.length + 36).putLong(bytes.length + 4).putInt(id).put(bytes)
                .putLong(bytes.length + 36).put("APK Sig Block 42".getBytes(UTF_8))
                .putInt(0x06054b50).putLong(0).putInt(0).putInt(bytes.length + 44);
        File file = folder.newFile();
        Files.write(file.toPath(), apk.array());
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = file.getPath();
    }
}
