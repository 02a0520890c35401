/* Stand-in for the BarumKor speech engine (libBARUM_KOR-lib.so / libnative-lib.so): the licence check refuses, everything else is neutral. */
#include <jni.h>

#define FN(name) Java_com_cydelor_korspeak_pron_CorrectionActivity_##name

JNIEXPORT jint JNICALL FN(BarumKorCreate)(JNIEnv *env, jobject thiz) { return 0; }

/* No licence can be had here: 0 means refused, and the caller stops its setup. */
JNIEXPORT jint JNICALL FN(BarumKorLicense)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionSetEndPauseThreshold)(JNIEnv *env, jobject thiz, jint threshMsec) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionInit)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionFrame)(JNIEnv *env, jobject thiz, jshortArray buffer, jint len, jboolean isEndFlag) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionResult)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jstring JNICALL FN(BarumKorRecognitionGetResultGrapheme)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL FN(BarumKorRecognitionGetResultPhoneme)(JNIEnv *env, jobject thiz) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionGetResultScore)(JNIEnv *env, jobject thiz) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorSetTargetPhoneme)(JNIEnv *env, jobject thiz, jstring targetPhoneme) { return 0; }

JNIEXPORT jint JNICALL FN(BarumKorRecognitionSetVocab)(JNIEnv *env, jobject thiz, jstring vocab) { return 0; }
