package com.solvoria.android.sdk.common.core;

/**
 * The SSO ticket cipher: SolvoriaSsoCryptor's encrypt(String) and decrypt(String), so tickets
 * stored by either generation read the same.
 */
class TicketCipher extends SolvoriaSsoCryptor {

    private TicketCipher() {
    }
}
