/*
 * Stand-in for the native neural translation engine (libyoudaonmt) behind com.youdao.nmt.YoudaoNMT.
 * It loads no model and translates nothing: nativeInit succeeds, nativeRelease does nothing,
 * nativeTranslateSentences returns an empty java.util.ArrayList.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL
Java_com_youdao_nmt_YoudaoNMT_nativeInit( JNIEnv *env, jclass cls, jobject context, jstring langCode, jstring dataDir, jint threads )
{
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_youdao_nmt_YoudaoNMT_nativeRelease( JNIEnv *env, jclass cls )
{
}

JNIEXPORT jobject JNICALL
Java_com_youdao_nmt_YoudaoNMT_nativeTranslateSentences( JNIEnv *env, jclass cls, jobject sents )
{
    jclass listClass = ( *env )->FindClass( env, "java/util/ArrayList" );
    jmethodID ctor = ( *env )->GetMethodID( env, listClass, "<init>", "()V" );
    return ( *env )->NewObject( env, listClass, ctor );
}
