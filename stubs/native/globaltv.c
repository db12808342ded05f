/* Stand-in for the app's native library globaltv, which can't be had: MainActivity loads it and
 * calls its native init(), which here does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_zalvetor_MainActivity_init(JNIEnv *env, jobject thiz) {
}
