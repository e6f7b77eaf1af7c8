/*
 * Stand-in for the app's native library "openGL", built by gcc for this machine.
 * The real library held the warp shaders hidden behind MainActivity's native getters; they stay
 * hidden. Every getter here returns an empty string, so MainActivity.decryptDes hands its input
 * back. No shader text, key or ciphertext is written anywhere.
 */
#include <jni.h>

#define EMPTY_GETTER(name) \
    JNIEXPORT jstring JNICALL Java_slim_face_body_tune_activity_MainActivity_##name( \
            JNIEnv *env, jclass cls) { \
        return (*env)->NewStringUTF(env, ""); \
    }

EMPTY_GETTER(getMat1)
EMPTY_GETTER(getMatA)
EMPTY_GETTER(getMatH)
EMPTY_GETTER(getMatE)
EMPTY_GETTER(getMatEN)
EMPTY_GETTER(getEFS)
EMPTY_GETTER(getMatM)
EMPTY_GETTER(getMatAI)
EMPTY_GETTER(getMatAB)
EMPTY_GETTER(getEVS)

JNIEXPORT jstring JNICALL Java_slim_face_body_tune_activity_MainActivity_getMatL(
        JNIEnv *env, jclass cls, jstring first, jstring second, jstring third, jstring fourth,
        jstring fifth, jstring sixth, jstring seventh, jstring eighth) {
    return (*env)->NewStringUTF(env, "");
}
