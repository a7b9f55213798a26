/*
 * Holds the access key id and secret key pair that KinesisAWS4Signer uses: the id goes into the
 * Credential field, and the secret seeds the signing-key derivation.
 */
package com.vm5.GuruLogger.KinesisLogStream;

public class BasicAWSCredentials {
    private final String accessKeyId;
    private final String secretKey;

    public BasicAWSCredentials(String accessKeyId, String secretKey) {
        // Only null is rejected; empty strings are accepted.
        if (accessKeyId == null)
            throw new IllegalArgumentException("Access key cannot be null.");
        if (secretKey == null)
            throw new IllegalArgumentException("Secret key cannot be null.");

        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
    }

    public String getAWSAccessKeyId() {
        return accessKeyId;
    }

    public String getAWSSecretKey() {
        return secretKey;
    }

}
