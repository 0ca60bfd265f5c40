package com.solvoria.android.sdk.common;

/**
 * Key material that Constants keeps (and nothing reads): each key is generated at run time, once
 * per process.
 */
class CryptoKeys {

    private static final byte[][] sKeys = new byte[4][];

    private CryptoKeys() {
    }

    static byte[] getKeySecondary() {
        return key(0);
    }

    static byte[] getKeyTertiary() {
        return key(1);
    }

    static byte[] getKeyQuaternary() {
        return key(2);
    }

    static byte[] getKeyQuinary() {
        return key(3);
    }

    /**
     * Each of the four slots is filled once with 16 random bytes. Synchronized so that concurrent
     * first calls get the same array.
     */
    private static synchronized byte[] key(int index) {
        if (sKeys[index] == null) {
            sKeys[index] = AesCipher.randomBytes(16);
        }
        return sKeys[index];
    }
}
