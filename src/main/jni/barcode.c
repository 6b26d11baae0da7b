/*
 * BarcodeModel's natives: the history of looked-up items, newest first, kept to a cap.
 */
#include <stdlib.h>

#include "core.h"

static const char *BARCODE_SCHEMA =
    "CREATE TABLE IF NOT EXISTS barcode_history (id INTEGER PRIMARY KEY AUTOINCREMENT, item_name TEXT, "
    "item_info_url TEXT, item_img_url TEXT, get_datetime INTEGER);";

typedef struct {
    char *db, *name, *info_url, *image_url;
    jlong datetime;
    jint limit;
    int insert;
    reply_t reply;
} barcode_t;

/* The history as GetItemInfo[], newest first. */
static jobject history(JNIEnv *env, sqlite3 *db, jobject helper) {
    jclass cls = model_class(env, helper, MODEL_GET_ITEM_INFO);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;J)V");
    sqlite3_stmt *st;
    sqlite3_prepare_v2(db, "SELECT count(*) FROM barcode_history", -1, &st, NULL);
    int n = sqlite3_step(st) == SQLITE_ROW ? sqlite3_column_int(st, 0) : 0;
    sqlite3_finalize(st);
    jobjectArray array = (*env)->NewObjectArray(env, n, cls, NULL);
    sqlite3_prepare_v2(db, "SELECT item_name, item_info_url, item_img_url, get_datetime FROM barcode_history "
            "ORDER BY get_datetime DESC, id DESC", -1, &st, NULL);
    for (int i = 0; i < n && sqlite3_step(st) == SQLITE_ROW; i++) {
        jstring name = column_string(env, st, 0), info = column_string(env, st, 1), img = column_string(env, st, 2);
        jobject item = (*env)->NewObject(env, cls, ctor, 1, NULL, name, info, NULL, img, sqlite3_column_int64(st, 3));
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
        (*env)->DeleteLocalRef(env, name);
        (*env)->DeleteLocalRef(env, info);
        (*env)->DeleteLocalRef(env, img);
    }
    sqlite3_finalize(st);
    return array;
}

static void barcode_job(JNIEnv *env, void *arg) {
    barcode_t *b = arg;
    jobject result = NULL;
    sqlite3 *db = open_db(b->db, BARCODE_SCHEMA);
    if (db != NULL) {
        if (b->insert) {
            sqlite3_stmt *st;
            sqlite3_prepare_v2(db, "INSERT INTO barcode_history (item_name, item_info_url, item_img_url, get_datetime) "
                    "VALUES (?, ?, ?, ?)", -1, &st, NULL);
            sqlite3_bind_text(st, 1, b->name, -1, SQLITE_TRANSIENT);
            sqlite3_bind_text(st, 2, b->info_url, -1, SQLITE_TRANSIENT);
            sqlite3_bind_text(st, 3, b->image_url, -1, SQLITE_TRANSIENT);
            sqlite3_bind_int64(st, 4, b->datetime);
            sqlite3_step(st);
            sqlite3_finalize(st);
            sqlite3_prepare_v2(db, "DELETE FROM barcode_history WHERE id NOT IN (SELECT id FROM barcode_history "
                    "ORDER BY get_datetime DESC, id DESC LIMIT ?)", -1, &st, NULL);
            sqlite3_bind_int(st, 1, b->limit);
            sqlite3_step(st);
            sqlite3_finalize(st);
        }
        result = history(env, db, b->reply.helper);
        sqlite3_close(db);
    }
    reply_post(env, &b->reply, result);
    free(b->db); free(b->name); free(b->info_url); free(b->image_url);
    free(b);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_barcode_BarcodeModel_nativeAsyncLoadCache(
        JNIEnv *env, jobject self, jstring db, jclass message_class, jint what, jobject helper, jobject handler) {
    barcode_t *b = calloc(1, sizeof(barcode_t));
    b->db = dup_string(env, db);
    reply_init(env, &b->reply, message_class, what, helper, handler);
    run_async(barcode_job, b);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_barcode_BarcodeModel_nativeAsyncUpdateCache(
        JNIEnv *env, jobject self, jstring db, jstring name, jstring info_url, jstring image_url, jlong datetime,
        jint limit, jclass message_class, jint what, jobject helper, jobject handler) {
    barcode_t *b = calloc(1, sizeof(barcode_t));
    b->db = dup_string(env, db);
    b->name = dup_string(env, name);
    b->info_url = dup_string(env, info_url);
    b->image_url = dup_string(env, image_url);
    b->datetime = datetime;
    b->limit = limit;
    b->insert = 1;
    reply_init(env, &b->reply, message_class, what, helper, handler);
    run_async(barcode_job, b);
}
