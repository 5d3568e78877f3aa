/*
 * Stand-in for the native line translation engine (liblocalTransEngine) behind
 * com.youdao.localtransengine.TransEngine. It loads no model and translates nothing:
 * init succeeds (0), destroy does nothing, translatorPara writes no bytes (0).
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_youdao_localtransengine_TransEngine_init( JNIEnv *env, jobject self, jbyteArray type, jbyteArray path, jint bufferSize )
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_youdao_localtransengine_TransEngine_destroy( JNIEnv *env, jobject self )
{
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_youdao_localtransengine_TransEngine_translatorPara( JNIEnv *env, jobject self, jbyteArray src, jbyteArray dst )
{
    return 0;
}
