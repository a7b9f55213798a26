/*
 * Carries what one Kinesis PutRecord HTTP call needs: endpoint, resource path, query parameters,
 * headers, a body stream and a time offset. The constructor fixes the endpoint and sets the
 * target, content type, gzip encoding and Host headers. KinesisLogStream then adds the body and
 * Content-Length before signing.
 */
package com.vm5.GuruLogger.KinesisLogStream;

import com.vm5.utilities.VM5Log;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class KinesisRequest {

    private URI endpoint;
    private String resourcePath;
    /**
     * LinkedHashMap keeps parameters in insertion order for toString, while header order in the
     * HashMap is unspecified.
     */
    private final Map<String, String> parameters = new LinkedHashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    private InputStream content;
    private int timeOffset;

    public KinesisRequest() {
        try {
            setEndpoint(new URI("https://kinesis.ap-northeast-1.amazonaws.com"));
        } catch (URISyntaxException e) {
            // If parsing failed, endpoint stays null and endpoint.getHost() below throws
            // NullPointerException.
            VM5Log.e("KinesisRequest", e.toString());
        }

        addHeader("X-Amz-Target", "Kinesis_20131202.PutRecord");
        setResourcePath("");
        addHeader("Content-Type", "application/x-amz-json-1.1");
        addHeader("Content-Encoding", "gzip");
        // Host is copied once from the endpoint, so a later setEndpoint does not update it.
        addHeader("Host", endpoint.getHost());
    }

    /**
     * A second put with the same name replaces the value; keys are case-sensitive, so
     * "content-length" and "Content-Length" would be separate entries.
     */
    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Returns the live map, so changes through it alter this request's headers.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Replaces every header, including the constructor's defaults, with copies of the given
     * entries.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers.clear();
        this.headers.putAll(headers);
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public String getResourcePath() {
        return resourcePath;
    }

    public void addParameter(String name, String value) {
        parameters.put(name, value);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setContent(InputStream content) {
        this.content = content;
    }

    public InputStream getContent() {
        return content;
    }

    public int getTimeOffset() {
        return timeOffset;
    }

    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void setEndpoint(URI endpoint) {
        this.endpoint = endpoint;
    }

    public URI getEndpoint() {
        return endpoint;
    }

    @Override
    public String toString() {
        StringBuilder retval = new StringBuilder();
        retval.append(getEndpoint()).append(" ");
        String resourcePath = getResourcePath();
        // With the constructor's empty path, "" does not start with "/", so "/" is appended and
        // then "", giving "endpoint / ".
        if (resourcePath == null) {
            retval.append("/");
        } else {
            if (!resourcePath.startsWith("/")) retval.append("/");
            retval.append(resourcePath);
        }
        retval.append(" ");
        if (!getParameters().isEmpty()) {
            retval.append("Parameters: (");
            for (String param : getParameters().keySet()) {
                String value = getParameters().get(param);
                // Each entry, the last included, is followed by ", ", for example "Parameters: (a:
                // 1, ) ".
                retval.append(param).append(": ").append(value).append(", ");
            }
            retval.append(") ");
        }
        if (!getHeaders().isEmpty()) {
            retval.append("Headers: (");
            for (String header : getHeaders().keySet()) {
                String value = getHeaders().get(header);
                retval.append(header).append(": ").append(value).append(", ");
            }
            retval.append(") ");
        }
        return retval.toString();
    }


}
