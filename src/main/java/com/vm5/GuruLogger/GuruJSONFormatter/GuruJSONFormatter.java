/*
 * Builds analytics event payloads around one shared root JSON object. That object holds the client
 * time zone, the session token, the live profile and couple token maps, and any fields added by
 * putIntoRootJSON. createEvent stamps the event fields onto it, serializes it, and wraps the text
 * as an @input_src_id / @data envelope, where @data is the UTF-8 JSON passed through Utils.toHex,
 * XORed with the key first when one is set. Because the root object is reused, token and root
 * changes made between calls appear in every later event. Names starting with "@" are reserved for
 * the built-in fields.
 */
package com.vm5.GuruLogger.GuruJSONFormatter;

import com.vm5.utilities.Utils;
import com.vm5.utilities.VM5Log;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GuruJSONFormatter {
    /**
     * Computed once when the class loads and shared by every instance; it is written into each
     * root object at construction.
     */
    private static final double timeZone = Utils.getTimeZone();

    private final String inputSourceId;
    private final String encryptionKey;
    private final String sessionToken;
    private final JSONObject rootJson;
    private final JSONObject profileTokens;
    private final JSONObject coupleTokens;

    public GuruJSONFormatter(String inputSourceId, String encryptionKey) {
        // Each instance built this way gets its own random UUID as its session token.
        this(inputSourceId, encryptionKey, UUID.randomUUID().toString());
    }

    public GuruJSONFormatter(String inputSourceId, String encryptionKey, String sessionToken) {
        if (inputSourceId == null || inputSourceId.length() == 0)
            throw new IllegalArgumentException("Input source id cannot be null or empty.");
        if (sessionToken == null || sessionToken.length() == 0)
            throw new IllegalArgumentException("session token cannot be null or empty.");

        this.inputSourceId = inputSourceId;
        // An empty key is stored as null, so encodeToHex skips the XOR step and xorEncrypt is
        // never handed a zero-length key, which would make its modulo divisor zero.
        this.encryptionKey = (encryptionKey == null || encryptionKey.length() == 0) ? null : encryptionKey;
        this.sessionToken = sessionToken;

        rootJson = new JSONObject();

        // Both token maps are put into rootJson by reference, so later setProfileToken and
        // setCoupleToken calls change what every following createEvent serializes.
        profileTokens = new JSONObject();
        coupleTokens = new JSONObject();
        try {
            rootJson.put("@client_timezone", timeZone);
            rootJson.put("@session_token", this.sessionToken);
            rootJson.put("@profile_tokens", profileTokens);
            rootJson.put("@couple_tokens", coupleTokens);
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * A null value removes the key under org.json's put, because org.json drops a key when it is
     * given a Java null.
     */
    public void putIntoRootJSON(String name, JSONObject value) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("name cannot be null or empty.");
        // Rejecting "@" names keeps callers from overwriting the built-in fields that createEvent
        // and the constructor manage.
        if (name.startsWith("@"))
            throw new IllegalArgumentException("name should not start with \"@\"");
        try {
            // The IllegalArgumentException is not a JSONException, so it reaches the caller; only
            // a JSONException raised while walking the value is swallowed, and the put then still
            // goes ahead.
            if (value != null && !isWithinDepth(value, 2))
                throw new IllegalArgumentException("value should not have more than 2 layers");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            rootJson.put(name, value);
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public void setProfileToken(String name, String value) {
        putProfileToken(name, value);
    }

    public void setProfileTokenNull(String name) {
        // JSONObject.NULL keeps the key and serializes it as null, whereas passing a Java null to
        // put would delete the key.
        putProfileToken(name, JSONObject.NULL);
    }

    private void putProfileToken(String name, Object value) {
        if (name == null || name.length() == 0)
            throw new IllegalArgumentException("name cannot be null or empty.");

        try {
            profileTokens.put(name, value);
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }
    }

    public void setCoupleToken(String partnerId, String coupleId) {
        putCoupleToken(partnerId, coupleId);
    }

    public void setCoupleTokenNull(String partnerId) {
        putCoupleToken(partnerId, JSONObject.NULL);
    }

    private void putCoupleToken(String partnerId, Object coupleId) {
        // Only null is rejected here, so an empty partner id is accepted, unlike the profile token
        // names.
        if (partnerId == null)
            throw new IllegalArgumentException("name cannot be null or empty.");

        try {
            coupleTokens.put(partnerId, coupleId);
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * clientEpochTime is expected in milliseconds, as returned by getCurrentEpochTime.
     */
    public String createEvent(String eventType, String eventName, JSONObject eventExtra, long clientEpochTime) {
        String jsonEvent;
        String convertedEvent;

        if (eventType == null || eventType.length() == 0)
            throw new IllegalArgumentException("Event type cannot be null or empty.");
        if (eventName == null || eventName.length() == 0)
            throw new IllegalArgumentException("Event name cannot be null or empty.");
        try {
            if (eventExtra != null && !isWithinDepth(eventExtra, 2))
                throw new IllegalArgumentException("Event extra should not have more than 2 layers");
        } catch (JSONException e1) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e1.printStackTrace();
            }
        }

        try {
            // These four fields overwrite whatever the previous event left on the shared root, so
            // no event's fields survive into the next.
            rootJson.put("@client_epoch_time", clientEpochTime);
            rootJson.put("@event_type", eventType);
            rootJson.put("@event_name", eventName);
            rootJson.put("@event_extra", eventExtra == null ? JSONObject.NULL : eventExtra);
            jsonEvent = rootJson.toString();

            VM5Log.v("GuruJSONFormatter", "send: " + inputSourceId + ": " + jsonEvent.toString());
            convertedEvent = "{" +
                    "\"@input_src_id\":\"" + inputSourceId + "\"" +
                    ",\"@data\":\"" + encodeToHex(jsonEvent) + "\"" +
                    "}";
        } catch (JSONException e) {
            if (VM5Log.isErrorLoggingEnabled()) {
                e.printStackTrace();
            }
            // On a JSONException the envelope is still returned, with an empty @data, so callers
            // always get a string back.
            convertedEvent = "{" +
                    "\"@input_src_id\":\"" + inputSourceId + "\"" +
                    ",\"@data\":\"" + "" + "\"" +
                    "}";
        }
        return convertedEvent;
    }

    /*
     * Gets the jsonEvent string and returns a Hex encoded jsonEvent.
     */
    private String encodeToHex(String jsonEvent) {
        String value;

        // The instance key decides the path: with a key the UTF-8 bytes are XORed before
        // Utils.toHex, without one they go straight to Utils.toHex.
        if (encryptionKey != null)
            value = Utils.toHex(xorEncrypt(jsonEvent, encryptionKey));
        else
            try {
                value = Utils.toHex(jsonEvent.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                VM5Log.e("GuruJSONFormatter", "toHex: " + e);
                value = "";
            }

        return value;
    }

    /*
     * Gets a string and an encryption key. Performs the classic xor encryption using
     * the key provided.
     */
    private byte[] xorEncrypt(String data, String key) {
        byte[] resultArray;

        try {
            byte[] dataArray = data.getBytes("UTF-8");
            byte[] keyArray = key.getBytes("US-ASCII");
            resultArray = new byte[dataArray.length];

            // The key repeats over the data. With a 3-byte key, data byte 4 is XORed with key byte
            // 4 % 3 = 1. XOR is its own inverse, so the same key applied again restores the bytes.
            for (int i = 0; i < dataArray.length; i++)
                resultArray[i] = (byte) (dataArray[i] ^ keyArray[i % keyArray.length]);
        } catch (UnsupportedEncodingException e) {
            VM5Log.e("GuruJSONFormatter", "encrypt: " + e);
            resultArray = null;
        }

        return resultArray;
    }

    /*
     * Un-convert a log string.
     */
    public String unconvertLog(String key, String data) {
        String jsonEvent;

        if (key != null) {
            byte[] dataArray = xorDecrypt(new String(Utils.fromHex(data)), key);
            jsonEvent = new String(dataArray);
        } else
            try {
                byte[] dataArray = data.getBytes("UTF-8");
                jsonEvent = new String(Utils.fromHex(new String(dataArray)));
            } catch (UnsupportedEncodingException e) {
                VM5Log.e("GuruJSONFormatter", "toHex: " + e);
                jsonEvent = "";
            }
        return jsonEvent;
    }

    /*
      * Gets a string and an encryption key. Performs the classic xor encryption using
      * the key provided.
      */
    private byte[] xorDecrypt(String data, String key) {
        byte[] resultArray;

        try {
            byte[] dataArray = data.getBytes("UTF-8");
            byte[] keyArray = key.getBytes("US-ASCII");
            resultArray = new byte[dataArray.length];

            for (int i = 0; i < dataArray.length; i++)
                resultArray[i] = (byte) (dataArray[i] ^ keyArray[i % keyArray.length]);

        } catch (UnsupportedEncodingException e) {
            VM5Log.e("GuruJSONFormatter", "encrypt: " + e);
            resultArray = null;
        }

        return resultArray;
    }

    /**
     * Wall-clock milliseconds since the Unix epoch, in the form createEvent expects for
     * clientEpochTime.
     */
    public static long getCurrentEpochTime() {
        return System.currentTimeMillis();
    }

    /**
     * Only JSONObject values count toward depth, and arrays are not descended into. With maxDepth
     * 2, {"a":{"b":1}} passes: "a" recurses with 1, and "b" is not an object. {"a":{"b":{"c":1}}}
     * fails, because "b" is an object when maxDepth is already 1.
     */
    private boolean isWithinDepth(JSONObject jsonObject, int maxDepth) throws JSONException {
        if(jsonObject!=null) {
            Iterator<String> iter = jsonObject.keys();
            while(iter.hasNext()) {
                String key = iter.next();
                Object value = jsonObject.get(key);

                if(value instanceof JSONObject) {
                    if(maxDepth==1) {
                        return false;
                    } else {
                        if(!isWithinDepth((JSONObject)value, maxDepth-1))
                            return false;
                    }
                }
            }
        }
        return true;
    }

}
