/*
 * AnalyticsManager's natives: the action log, one line per action, and its index file, which
 * holds the number of lines as decimal text.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <jni.h>

static long read_count(const char *index_path) {
    long n = 0;
    FILE *f = fopen(index_path, "r");
    if (f != NULL) {
        if (fscanf(f, "%ld", &n) != 1) n = 0;
        fclose(f);
    }
    return n;
}

JNIEXPORT void JNICALL Java_com_dorritor_global_analytics_AnalyticsManager_nativeAppendAction(
        JNIEnv *env, jobject self, jstring log_path, jstring index_path, jstring line) {
    const char *log = (*env)->GetStringUTFChars(env, log_path, NULL);
    const char *index = (*env)->GetStringUTFChars(env, index_path, NULL);
    const char *text = (*env)->GetStringUTFChars(env, line, NULL);
    FILE *f = fopen(log, "a");
    if (f != NULL) {
        fprintf(f, "%s\n", text);
        fclose(f);
        long n = read_count(index) + 1;
        FILE *i = fopen(index, "w");
        if (i != NULL) {
            fprintf(i, "%ld", n);
            fclose(i);
        }
    }
    (*env)->ReleaseStringUTFChars(env, line, text);
    (*env)->ReleaseStringUTFChars(env, index_path, index);
    (*env)->ReleaseStringUTFChars(env, log_path, log);
}

JNIEXPORT jlong JNICALL Java_com_dorritor_global_analytics_AnalyticsManager_nativeGetCount(
        JNIEnv *env, jobject self, jstring log_path, jstring index_path) {
    const char *index = (*env)->GetStringUTFChars(env, index_path, NULL);
    long n = read_count(index);
    (*env)->ReleaseStringUTFChars(env, index_path, index);
    return n;
}

/* The whole log, or null when there is none. */
JNIEXPORT jstring JNICALL Java_com_dorritor_global_analytics_AnalyticsManager_nativeGetLog(
        JNIEnv *env, jobject self, jstring log_path, jstring index_path) {
    const char *log = (*env)->GetStringUTFChars(env, log_path, NULL);
    FILE *f = fopen(log, "r");
    (*env)->ReleaseStringUTFChars(env, log_path, log);
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    long len = ftell(f);
    fseek(f, 0, SEEK_SET);
    char *buf = malloc(len + 1);
    len = (long) fread(buf, 1, len, f);
    fclose(f);
    buf[len] = 0;
    jstring s = len > 0 ? (*env)->NewStringUTF(env, buf) : NULL;
    free(buf);
    return s;
}
