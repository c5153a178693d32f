// Stand-in for Walle's channel reader (no registry serves Walle): reads the channel that the
// release tool wrote into the installed APK's Signing Block, as a JSON object under ID 0x71777777.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int END_OF_CENTRAL_DIRECTORY = 0x06054b50;
    private static final String MAGIC = "APK Sig Block 42";

    public static ChannelInfo getChannelInfo(Context context) {
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            String json = readChannelValue(apk);
            if (json == null) {
                return null;
            }
            JSONObject values = new JSONObject(json);
            Map<String, String> extras = new HashMap<>();
            for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!key.equals("channel")) {
                    extras.put(key, values.getString(key));
                }
            }
            return new ChannelInfo(values.optString("channel", null), extras);
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static String get(Context context, String key) {
        ChannelInfo channelInfo = getChannelInfo(context);
        return channelInfo == null ? null : channelInfo.getExtraInfo().get(key);
    }

    private static String readChannelValue(RandomAccessFile apk) throws IOException {
        long centralDirectory = centralDirectoryOffset(apk);
        if (centralDirectory < 32) {
            return null;
        }
        // The block ends with its size (which leaves out its leading size field) and the magic
        ByteBuffer footer = read(apk, centralDirectory - 24, 24);
        byte[] magic = new byte[16];
        footer.position(8);
        footer.get(magic);
        long blockSize = footer.getLong(0);
        long blockStart = centralDirectory - blockSize - 8;
        if (!MAGIC.equals(new String(magic, StandardCharsets.US_ASCII)) || blockSize < 24 || blockStart < 0) {
            return null;
        }
        ByteBuffer pairs = read(apk, blockStart + 8, (int) blockSize - 24);
        while (pairs.remaining() >= 12) {
            long length = pairs.getLong();
            int id = pairs.getInt();
            if (length < 4 || length - 4 > pairs.remaining()) {
                return null;
            }
            byte[] value = new byte[(int) length - 4];
            pairs.get(value);
            if (id == CHANNEL_ID) {
                return new String(value, StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static long centralDirectoryOffset(RandomAccessFile apk) throws IOException {
        int tailSize = (int) Math.min(apk.length(), 22 + 0xFFFF);
        ByteBuffer tail = read(apk, apk.length() - tailSize, tailSize);
        for (int i = tailSize - 22; i >= 0; i--) {
            if (tail.getInt(i) == END_OF_CENTRAL_DIRECTORY) {
                return tail.getInt(i + 16) & 0xFFFFFFFFL;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long position, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(position);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
