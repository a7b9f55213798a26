/*
 * Holds one Kinesis record (stream name, raw data bytes, partition key) and converts it to and
 * from a JSON object whose Data field is Base64 text. The two direct constructors give each record
 * a fresh random UUID as its partition key. The JSON constructor restores all three fields from
 * the form toJSONString writes.
 */
package com.vm5.GuruLogger.KinesisLogStream;

import com.vm5.utilities.Utils;
import com.vm5.utilities.VM5Log;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KinesisRecord {

    public static final String STREAM_NAME_FIELD = "StreamName";
    public static final String DATA_FIELD = "Data";
    public static final String PARTITION_KEY_FIELD = "PartitionKey";

    private String streamName;
    private ByteBuffer data;
    private String partitionKey;

    public KinesisRecord(String streamName, String jsonString) {
        // Trims first, then encodes with the platform default charset; for example "  {\"a\":1}\n"
        // becomes the bytes of {"a":1}.
        this(streamName, ByteBuffer.wrap(jsonString.trim().getBytes()));
    }

    public KinesisRecord(String streamName, ByteBuffer data) {
        this.streamName = streamName;
        this.data = data;
        partitionKey = UUID.randomUUID().toString();
    }
    public KinesisRecord(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);

        // getString throws JSONException when any of the three fields is missing.
        data = ByteBuffer.wrap(Utils.fromBase64(json.getString(DATA_FIELD)));
        streamName = json.getString(STREAM_NAME_FIELD);
        partitionKey = json.getString(PARTITION_KEY_FIELD);
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public ByteBuffer getData() {
        return data;
    }

    public void setData(ByteBuffer data) {
        this.data = data;
    }

    public String getPartitionKey() {
        return partitionKey;
    }

    public void setPartitionKey(String partitionKey) {
        this.partitionKey = partitionKey;
    }

    public String toJSONString() {
        JSONObject jsonObject = new JSONObject();
        try {
            // array() returns the whole backing array, ignoring position and limit, which matches
            // the wrapped arrays the constructors make.
            jsonObject.put(DATA_FIELD, Utils.toBase64(data.array()));
            jsonObject.put(STREAM_NAME_FIELD, streamName);
            jsonObject.put(PARTITION_KEY_FIELD, partitionKey);
        } catch (JSONException e) {
            // On failure the fields already put are still returned in the JSON string.
            VM5Log.e("KinesisRecord", "toJSONString: " + e.toString());
        }
        return jsonObject.toString();
    }
}
