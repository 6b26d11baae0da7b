/*
 * MyStoreModel's natives: the cached list of the user's stores, kept in the store database and
 * answered as the master's StoreMasterItems, nearest first.
 */
#include <math.h>
#include <stdio.h>
#include <stdlib.h>

#include "core.h"

typedef struct {
    char *db;
    char **numbers;
    int count;
    int replace;
    float lat, lng;
    reply_t reply;
} my_store_t;

static void my_store_job(JNIEnv *env, void *arg) {
    my_store_t *m = arg;
    jobject result = NULL;
    sqlite3 *db = open_db(m->db, STORE_SCHEMA);
    if (db != NULL) {
        sqlite3_stmt *st;
        if (m->replace) {
            sqlite3_exec(db, "BEGIN; DELETE FROM my_store;", NULL, NULL, NULL);
            sqlite3_prepare_v2(db, "INSERT OR IGNORE INTO my_store (global_store_id, position) VALUES (?, ?)", -1, &st, NULL);
            for (int i = 0; i < m->count; i++) {
                sqlite3_bind_int64(st, 1, atoll(m->numbers[i]));
                sqlite3_bind_int(st, 2, i);
                sqlite3_step(st);
                sqlite3_reset(st);
            }
            sqlite3_finalize(st);
            sqlite3_exec(db, "COMMIT;", NULL, NULL, NULL);
        }
        char sql[2048];
        snprintf(sql, sizeof sql, "SELECT %s FROM store_master s JOIN my_store m ON s.global_store_id = m.global_store_id "
                "ORDER BY %s", STORE_COLUMNS, STORE_DISTANCE);
        if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) == SQLITE_OK) {
            sqlite3_bind_double(st, 1, m->lat);
            sqlite3_bind_double(st, 2, m->lng);
            sqlite3_bind_double(st, 3, cos(m->lat * M_PI / 180.0));
            result = store_items(env, m->reply.helper, st);
            sqlite3_finalize(st);
        }
        sqlite3_close(db);
    }
    reply_post(env, &m->reply, result);
    for (int i = 0; i < m->count; i++) {
        free(m->numbers[i]);
    }
    free(m->numbers);
    free(m->db);
    free(m);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_store_1locator_my_1store_MyStoreModel_nativeAsyncUpdateCache(
        JNIEnv *env, jobject self, jstring db, jobjectArray numbers, jfloat lat, jfloat lng, jclass message_class,
        jint what, jobject helper, jobject handler) {
    my_store_t *m = calloc(1, sizeof(my_store_t));
    m->db = dup_string(env, db);
    m->replace = 1;
    m->count = numbers != NULL ? (*env)->GetArrayLength(env, numbers) : 0;
    m->numbers = calloc(m->count + 1, sizeof(char *));
    for (int i = 0; i < m->count; i++) {
        jstring s = (*env)->GetObjectArrayElement(env, numbers, i);
        m->numbers[i] = s != NULL ? dup_string(env, s) : calloc(1, 1);
    }
    m->lat = lat;
    m->lng = lng;
    reply_init(env, &m->reply, message_class, what, helper, handler);
    run_async(my_store_job, m);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_store_1locator_my_1store_MyStoreModel_nativeAsyncLoadCache(
        JNIEnv *env, jobject self, jstring db, jfloat lat, jfloat lng, jclass message_class, jint what,
        jobject helper, jobject handler) {
    my_store_t *m = calloc(1, sizeof(my_store_t));
    m->db = dup_string(env, db);
    m->numbers = calloc(1, sizeof(char *));
    m->lat = lat;
    m->lng = lng;
    reply_init(env, &m->reply, message_class, what, helper, handler);
    run_async(my_store_job, m);
}
