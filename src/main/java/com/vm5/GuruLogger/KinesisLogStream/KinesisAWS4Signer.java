/*
 * Signs a Kinesis POST request with AWS Signature Version 4 for region ap-northeast-1 and service
 * kinesis, writing the results into the request's own header map. sign adds Host and X-Amz-Date
 * first, then hashes the body and builds the canonical request from the endpoint path, the
 * resource path and the headers that isSignedHeader selects. It hashes that into the string to
 * sign and derives the signing key through four chained HMAC-SHA256 steps. Authorization is added
 * last and never matches isSignedHeader, so it is never part of what is signed. Hash and HMAC
 * failures are logged and yield empty byte arrays rather than exceptions.
 */
package com.vm5.GuruLogger.KinesisLogStream;

import com.vm5.utilities.Utils;
import com.vm5.utilities.VM5Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class KinesisAWS4Signer {
    private static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

    public static void sign(KinesisRequest kinesisRequest, BasicAWSCredentials basicCredentials) {
        // Host and X-Amz-Date must be in the header map before computeSignature runs, because
        // canonicalHeaders and signedHeaders read that map to decide what is signed.
        addHostHeader(kinesisRequest);
        long signingTime = getSigningTime(kinesisRequest);
        String dateStamp = formatDateStamp(signingTime);
        String credentialScope = getCredentialScope(kinesisRequest, dateStamp);
        String payloadHash = getPayloadHash(kinesisRequest);
        String timeStamp = formatTimestamp(signingTime);

        kinesisRequest.addHeader("X-Amz-Date", timeStamp);
        // The payload hash replaces this header only when the caller preset it to "required";
        // otherwise the header is left untouched.
        if (kinesisRequest.getHeaders().get("x-amz-content-sha256") != null
                && kinesisRequest.getHeaders().get("x-amz-content-sha256").equals("required"))
            kinesisRequest.addHeader("x-amz-content-sha256", payloadHash);

        String credential = basicCredentials.getAWSAccessKeyId() + "/" + credentialScope;


        SigningResult signingResult = computeSignature(kinesisRequest, dateStamp, timeStamp, "AWS4-HMAC-SHA256", payloadHash, basicCredentials);
        String credentialHeader = "Credential=" + credential;
        String signedHeadersHeader = "SignedHeaders=" + signedHeaders(kinesisRequest);
        String signatureHeader = "Signature=" + Utils.toHex(signingResult.getSignature());

        // The SignedHeaders list is rebuilt from the same map the canonical request used, and
        // Authorization is added only after it. This keeps the list consistent with what was
        // actually signed.
        kinesisRequest.addHeader("Authorization", "AWS4-HMAC-SHA256" + " " + credentialHeader + ", " + signedHeadersHeader + ", " + signatureHeader);
    }

    private static void addHostHeader(KinesisRequest kinesisRequest) {
        kinesisRequest.addHeader("Host", kinesisRequest.getEndpoint().getHost());
    }

    private static long getSigningTime(KinesisRequest kinesisRequest) {
        return getOffsetDate(getClockOffset(kinesisRequest)).getTime();
    }

    private static int getClockOffset(KinesisRequest kinesisRequest) {
        return kinesisRequest.getTimeOffset();
    }

    private static Date getOffsetDate(int clockOffset) {
        Date date = new Date();

        if (clockOffset != 0) {
            // A positive offset moves the signing time back, so an offset of 5 signs 5000 ms
            // earlier. The multiplication is done in int before widening, so it stays exact only
            // while the offset's magnitude is under about 2,147,483 seconds.
            long adjusted = date.getTime() - (clockOffset * 1000);
            date = new Date(adjusted);
        }

        return date;
    }

    private static String formatDateStamp(long time) {
        // The GMT zone and Locale.US give an eight-digit yyyyMMdd stamp regardless of device
        // settings.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dateFormat.setTimeZone(gmtTimeZone);
        dateFormat.setLenient(false);

        return dateFormat.format(new Date(time));
    }

    private static String formatTimestamp(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        dateFormat.setTimeZone(gmtTimeZone);
        dateFormat.setLenient(false);

        return dateFormat.format(new Date(time));
    }

    private static String getCredentialScope(KinesisRequest kinesisRequest, String dateStamp) {
        // The request argument is ignored; the scope is always the date stamp followed by
        // ap-northeast-1/kinesis/aws4_request.
        return dateStamp + "/" + "ap-northeast-1" + "/" + "kinesis" + "/" + "aws4_request";
    }

    private static String getPayloadHash(KinesisRequest kinesisRequest) {
        InputStream content = getPayloadStream(kinesisRequest);
        // The stream is marked before digestStream reads it to the end, then reset, so the body
        // can still be read from the start when the request is sent. A failed reset is only
        // logged, and the hash is still returned.
        content.mark(-1);

        String contentHash = Utils.toHex(digestStream(content));
        try {
            content.reset();
        } catch (IOException e) {
            VM5Log.e("KinesisAWS4Signer", "Unable to reset stream after calculating AWS4 signature" + e.toString());
        }
        return contentHash;
    }

    private static InputStream getPayloadStream(KinesisRequest kinesisRequest) {
        String logTag = "KinesisAWS4Signer";
        try {
            InputStream content = kinesisRequest.getContent();

            if (content == null) {
                // Missing content is hashed as an empty body.
                content = new ByteArrayInputStream(new byte[0]);
            } else {
                if (!content.markSupported()) {
                    VM5Log.e(logTag, "Unable to read request payload to sign request.");
                }
                content = kinesisRequest.getContent();
            }
            return content;
        } catch (Exception e) {
            VM5Log.e(logTag, "Unable to read request payload to sign request: " + e.getMessage());
        }
        return null;

    }


    private static byte[] sha256(String data) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset.
            md.update(data.getBytes());
            return md.digest();
        } catch (Exception e) {
            VM5Log.d("KinesisAWS4Signer", "Unable to compute hash while signing request: " + e.getMessage());
            return new byte[0];
        }
    }
    private static byte[] digestStream(InputStream inputStream) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");

            DigestInputStream digestInputStream = new SdkDigestInputStream(inputStream, md);
            byte[] buffer = new byte[1024];
            while (digestInputStream.read(buffer) > -1);

            return digestInputStream.getMessageDigest().digest();
        } catch (Exception e) {
            VM5Log.e("KinesisAWS4Signer", "Unable to compute hash while signing request: " + e.getMessage());
        }
        return new byte[0];
    }

    private static SigningResult computeSignature(KinesisRequest kinesisRequest, String dateStamp, String timeStamp, String scheme, String payloadHash, BasicAWSCredentials basicCredentials) {
        String region = "ap-northeast-1";
        String service = "kinesis";

        String scope = getCredentialScope(kinesisRequest, dateStamp);

        String canonicalRequest = buildCanonicalRequest(kinesisRequest, payloadHash);
        String stringToSign = buildStringToSign(scheme, timeStamp, scope, canonicalRequest);

        // Each step's HMAC output is the key for the next step: date, then region, then service,
        // then the fixed "aws4_request", and the last key signs the string to sign.
        byte[] kDate = hmacOfString(dateStamp, ("AWS4" + basicCredentials.getAWSSecretKey()).getBytes(), "HmacSHA256");
        byte[] kRegion = hmacOfString(region, kDate, "HmacSHA256");
        byte[] kService = hmacOfString(service, kRegion, "HmacSHA256");
        byte[] kSigning = hmacOfString("aws4_request", kService, "HmacSHA256");
        byte[] signature = hmac(stringToSign.getBytes(), kSigning, "HmacSHA256");

        return new SigningResult(timeStamp, scope, kSigning, signature);
    }

    private static byte[] hmacOfString(String data, byte[] key, String algorithm) {
        try {
            return hmac(data.getBytes(), key, algorithm);
        } catch (Exception e) {
            VM5Log.d("KinesisAWS4Signer", "Unable to calculate a request signature: " + e.getMessage());
            return new byte[0];
        }
    }

    private static byte[] hmac(byte[] data, byte[] key, String algorithm) {
        try {
            Mac mac = Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return mac.doFinal(data);
        } catch (Exception e) {
            VM5Log.d("KinesisAWS4Signer", "Unable to calculate a request signature: " + e.getMessage());
            return new byte[0];
        }
    }

    private static String buildStringToSign(String scheme, String timeStamp, String scope, String canonicalRequest) {
        StringBuilder stringBuilder = new StringBuilder();
        // Four newline-separated lines: the algorithm, the timestamp, the scope, and the hex
        // SHA-256 of the canonical request.
        stringBuilder.append(scheme).append("\n")
                .append(timeStamp).append("\n")
                .append(scope).append("\n")
                .append(Utils.toHex(sha256(canonicalRequest)));
        return stringBuilder.toString();
    }

    private static String buildCanonicalRequest(KinesisRequest kinesisRequest, String payloadHash) {
        // canonicalHeaders ends every header with a newline, and one more is appended here, so a
        // blank line separates the header block from the signed-header list.
        String result =
                "POST" + "\n" +
                        canonicalUri(Utils.appendUri(kinesisRequest.getEndpoint().getPath(), kinesisRequest.getResourcePath()), true) + "\n" +
                        emptyQueryString() + "\n" +
                        canonicalHeaders(kinesisRequest) + "\n" +
                        signedHeaders(kinesisRequest) + "\n" +
                        payloadHash;
        return result;
    }

    private static String canonicalUri(String uri, boolean encodeUri) {
        if (uri == null || uri.length() == 0) return "/";
        // Utils.urlEncode is applied before the leading slash is added.
        if (encodeUri) uri = Utils.urlEncode(uri, true);

        if (!uri.startsWith("/")) uri = "/".concat(uri);
        return uri;
    }

    private static String emptyQueryString() {
        return "";
    }

    private static String canonicalHeaders(KinesisRequest kinesisRequest) {
        List<String> sortedHeaders = new ArrayList<String>();
        sortedHeaders.addAll(kinesisRequest.getHeaders().keySet());
        // Sorting here uses the same case-insensitive order as signedHeaders, so the two lists
        // name the headers in matching order.
        Collections.sort(sortedHeaders, String.CASE_INSENSITIVE_ORDER);

        StringBuilder content = new StringBuilder();
        for (String s : sortedHeaders) {
            if (isSignedHeader(s)) {
                // Names are lowercased, and runs of whitespace in names and values collapse to one
                // space. A null value still emits "name:" with nothing after it.
                String key = s.toLowerCase().replaceAll("\\s+", " ");
                String value = kinesisRequest.getHeaders().get(s);

                content.append(key).append(":");
                if (value != null) {
                    content.append(value.replaceAll("\\s+", " "));
                }

                content.append("\n");
            }
        }

        return content.toString();
    }

    private static boolean isSignedHeader(String header) {
        // date, Content-MD5 and host match in any case, but the amz prefix matches only as "x-amz"
        // or "X-Amz", so Content-Type and Authorization are never signed.
        return header.equalsIgnoreCase("date")
                || header.equalsIgnoreCase("Content-MD5")
                || header.equalsIgnoreCase("host")
                || header.startsWith("x-amz")
                || header.startsWith("X-Amz");

    }

    private static String signedHeaders(KinesisRequest kinesisRequest) {
        List<String> sortedHeaders = new ArrayList<String>();
        sortedHeaders.addAll(kinesisRequest.getHeaders().keySet());
        Collections.sort(sortedHeaders, String.CASE_INSENSITIVE_ORDER);

        StringBuilder buffer = new StringBuilder();
        for (String header : sortedHeaders) {
            if (isSignedHeader(header)) {
                // With Host, X-Amz-Date and x-amz-content-sha256 present, the result is
                // "host;x-amz-content-sha256;x-amz-date", because "content" sorts before "date".
                if (buffer.length() > 0) buffer.append(";");
                buffer.append(header.toLowerCase());
            }
        }

        return buffer.toString();
    }

    /**
     * Only the signature is read in this class; the other fields are carried along with it.
     */
    static class SigningResult {
        private String amzDate;
        private String credentialScope;
        private byte[] signingKey;
        private byte[] signature;

        public SigningResult(String amzDate,
                             String credentialScope,
                             byte[] signingKey,
                             byte[] signature) {

            this.amzDate = amzDate;
            this.credentialScope = credentialScope;
            this.signingKey = signingKey;
            this.signature = signature;
        }

        public byte[] getSignature() {
            // A copy is returned, so callers cannot alter the stored signature bytes.
            byte[] b = new byte[this.signature.length];
            System.arraycopy(this.signature, 0, b, 0, this.signature.length);
            return b;

        }
    }
}
