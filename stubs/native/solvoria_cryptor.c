/*
 * Stand-in for the native library solvoria_cryptor (libsolvoria_cryptor.so), which
 * com.solvoria.android.sdk.common.core.SolvoriaCryptor and SolvoriaSsoCryptor load for their
 * AES-128 keys (keyBufFromJNI). Each key is drawn from the system's random source when the
 * library is loaded and lives only in this process's memory: it is never written anywhere.
 * Built for this machine by the pom (gcc, the JDK's JNI headers).
 */
#include <jni.h>
#include <sys/random.h>

#define KEY_LENGTH 16

static unsigned char cryptor_key[KEY_LENGTH];
static unsigned char sso_cryptor_key[KEY_LENGTH];

__attribute__((constructor)) static void generate_keys(void) {
    getrandom(cryptor_key, KEY_LENGTH, 0);
    getrandom(sso_cryptor_key, KEY_LENGTH, 0);
}

static jbyteArray to_array(JNIEnv *env, const unsigned char *key) {
    jbyteArray array = (*env)->NewByteArray(env, KEY_LENGTH);
    if (array != NULL) {
        (*env)->SetByteArrayRegion(env, array, 0, KEY_LENGTH, (const jbyte *) key);
    }
    return array;
}

JNIEXPORT jbyteArray JNICALL
Java_com_solvoria_android_sdk_common_core_SolvoriaCryptor_keyBufFromJNI(JNIEnv *env, jclass clazz) {
    return to_array(env, cryptor_key);
}

JNIEXPORT jbyteArray JNICALL
Java_com_solvoria_android_sdk_common_core_SolvoriaSsoCryptor_keyBufFromJNI(JNIEnv *env, jclass clazz) {
    return to_array(env, sso_cryptor_key);
}
