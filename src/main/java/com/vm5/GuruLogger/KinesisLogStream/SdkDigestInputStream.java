package com.vm5.GuruLogger.KinesisLogStream;

import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * A wrapper around DigestInputStream whose skip reads the skipped bytes,
 * so that they are still included in the digest.
 */
public class SdkDigestInputStream extends DigestInputStream {

    public SdkDigestInputStream(InputStream in, MessageDigest digest) {
        super(in, digest);
    }

    @Override
    public final long skip(long n) throws IOException {
        // Zero or negative counts are returned unchanged and nothing is read.
        if (n <= 0) return n;

        long remaining = n;
        int nr;
        // Scratch buffer is capped at 2048 bytes. The cast is safe because the value never exceeds
        // 2048.
        byte[] data = new byte[(int) Math.min(2048L, n)];

        // Read the stream manually to ensure that the digest is updated
        // appropriately
        while (remaining > 0) {
            nr = read(data, 0, (int) Math.min(remaining, data.length));
            // Returns -1 only if EOF came before any byte was skipped; otherwise returns the count
            // actually skipped. Example: n=5000 with 3000 bytes left returns 3000.
            if (nr == -1) return (remaining == n ? -1 : n - remaining);
            remaining -= nr;
        }

        assert (remaining == 0);
        return n;
    }
}
