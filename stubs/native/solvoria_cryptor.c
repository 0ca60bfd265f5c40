/*
 * Stand-in for the native library solvoria_cryptor (libsolvoria_cryptor.so), which
 * com.solvoria.android.sdk.common.core.SolvoriaCryptor and SolvoriaSsoCryptor load for their
 * AES-128 keys (keyBufFromJNI). The keys are drawn once from the system's random source and kept
 * in the file ~/.solvoria_cryptor_keys (the user's home, mode 0600); every later load on this
 * machine reads them back from there, so what one process encrypted another can decrypt. They are
 * written in no source. Should the file be out of reach, the keys drawn live in this process only.
 * Built for this machine by the pom (gcc, the JDK's JNI headers).
 */
#include <jni.h>
#include <fcntl.h>
#include <pwd.h>
#include <stdio.h>
#include <stdlib.h>
#include <sys/file.h>
#include <sys/random.h>
#include <unistd.h>

#define KEY_LENGTH 16

static unsigned char cryptor_key[KEY_LENGTH];
static unsigned char sso_cryptor_key[KEY_LENGTH];

__attribute__((constructor)) static void load_keys(void) {
    unsigned char keys[2 * KEY_LENGTH];
    char path[4096];
    const char *home = getenv("HOME");
    if (home == NULL && getpwuid(getuid()) != NULL) {
        home = getpwuid(getuid())->pw_dir;
    }
    snprintf(path, sizeof path, "%s/.solvoria_cryptor_keys", home != NULL ? home : ".");
    int fd = open(path, O_RDWR | O_CREAT, 0600);
    if (fd >= 0) {
        flock(fd, LOCK_EX); /* a process loading at the same time waits for the keys drawn here */
    }
    if (fd < 0 || read(fd, keys, sizeof keys) != (ssize_t) sizeof keys) {
        getrandom(keys, sizeof keys, 0);
        if (fd >= 0 && (ftruncate(fd, 0) != 0 || pwrite(fd, keys, sizeof keys, 0) != (ssize_t) sizeof keys)) {
            perror(path);
        }
    }
    if (fd >= 0) {
        close(fd);
    }
    for (int i = 0; i < KEY_LENGTH; i++) {
        cryptor_key[i] = keys[i];
        sso_cryptor_key[i] = keys[KEY_LENGTH + i];
    }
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
