package com.jalridex.olislibrary_v3.socket;

/**
 * Converts the 4-byte length header of Olisocket's frames, big-endian (network byte order).
 */
public class ByteArrayHandler {

    /**
     * Reads b[0] to b[3] only. The & 0xff stops sign extension, so {0,0,1,2} gives 258.
     */
    public static int byteArrayToInt(byte[] b) {
        return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public static byte[] intToByteArray(int value) {
        return new byte[]{
                (byte) (value >>> 24),
                (byte) (value >>> 16),
                (byte) (value >>> 8),
                (byte) value};
    }
}
