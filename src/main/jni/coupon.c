/*
 * CouponModel's natives: the coupons used on this device, recorded before the useCoupon API is
 * called and completed with its answer, and the seen state of the coupons, which the API client
 * records and reads for each getCoupon answer.
 */
#include <stdlib.h>

#include "core.h"

static const char *COUPON_SCHEMA =
    "CREATE TABLE IF NOT EXISTS coupon (coupon_deliver_event_id INTEGER PRIMARY KEY, seen INTEGER NOT NULL DEFAULT 0);"
    "CREATE TABLE IF NOT EXISTS used_coupon (coupon_deliver_event_id INTEGER PRIMARY KEY, used_datetime INTEGER, "
    "result_code INTEGER, result_message TEXT, used_time INTEGER NOT NULL DEFAULT 0);";

enum { INSERT_USED, UPDATE_USED, SELECT_USED, SEEN };

typedef struct {
    int op;
    char *db;
    jlong id, datetime;
    jint result_code;
    char *result_message;
    reply_t reply;
} coupon_t;

/* The used coupons whose use the server has not answered yet, as UsedCouponItem[]. */
static jobject unsent(JNIEnv *env, sqlite3 *db, jobject helper) {
    jclass cls = model_class(env, helper, MODEL_USED_COUPON_ITEM);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(JJ)V");
    sqlite3_stmt *st;
    sqlite3_prepare_v2(db, "SELECT count(*) FROM used_coupon WHERE result_code IS NULL", -1, &st, NULL);
    int n = sqlite3_step(st) == SQLITE_ROW ? sqlite3_column_int(st, 0) : 0;
    sqlite3_finalize(st);
    jobjectArray array = (*env)->NewObjectArray(env, n, cls, NULL);
    sqlite3_prepare_v2(db, "SELECT coupon_deliver_event_id, used_datetime FROM used_coupon "
            "WHERE result_code IS NULL ORDER BY used_datetime", -1, &st, NULL);
    for (int i = 0; i < n && sqlite3_step(st) == SQLITE_ROW; i++) {
        jobject item = (*env)->NewObject(env, cls, ctor, sqlite3_column_int64(st, 0), sqlite3_column_int64(st, 1));
        (*env)->SetObjectArrayElement(env, array, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    sqlite3_finalize(st);
    return array;
}

static void coupon_job(JNIEnv *env, void *arg) {
    coupon_t *c = arg;
    jobject result = NULL;
    sqlite3 *db = open_db(c->db, COUPON_SCHEMA);
    if (db != NULL) {
        sqlite3_stmt *st = NULL;
        switch (c->op) {
        case INSERT_USED:
            sqlite3_prepare_v2(db, "INSERT OR REPLACE INTO used_coupon (coupon_deliver_event_id, used_datetime) "
                    "VALUES (?1, ?2)", -1, &st, NULL);
            break;
        case UPDATE_USED:
            sqlite3_prepare_v2(db, "UPDATE used_coupon SET result_code = ?3, result_message = ?4, used_time = ?2 "
                    "WHERE coupon_deliver_event_id = ?1", -1, &st, NULL);
            sqlite3_bind_int(st, 3, c->result_code);
            sqlite3_bind_text(st, 4, c->result_message, -1, SQLITE_TRANSIENT);
            break;
        case SEEN:
            sqlite3_prepare_v2(db, "UPDATE coupon SET seen = 1", -1, &st, NULL);
            break;
        default:
            result = unsent(env, db, c->reply.helper);
            break;
        }
        if (st != NULL) {
            sqlite3_bind_int64(st, 1, c->id);
            sqlite3_bind_int64(st, 2, c->datetime);
            sqlite3_step(st);
            sqlite3_finalize(st);
        }
        sqlite3_close(db);
    }
    reply_post(env, &c->reply, result);
    free(c->db);
    free(c->result_message);
    free(c);
}

static coupon_t *coupon_new(JNIEnv *env, int op, jstring db, jclass message_class, jint what, jobject helper,
        jobject handler) {
    coupon_t *c = calloc(1, sizeof(coupon_t));
    c->op = op;
    c->db = dup_string(env, db);
    reply_init(env, &c->reply, message_class, what, helper, handler);
    return c;
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_coupon_CouponModel_nativeAsyncInsertUsedCoupon(
        JNIEnv *env, jobject self, jlong id, jlong used_datetime, jstring db, jclass message_class, jint what,
        jobject helper, jobject handler) {
    coupon_t *c = coupon_new(env, INSERT_USED, db, message_class, what, helper, handler);
    c->id = id;
    c->datetime = used_datetime;
    run_async(coupon_job, c);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_coupon_CouponModel_nativeAsyncUpdateUsedCoupon(
        JNIEnv *env, jobject self, jlong id, jint result_code, jstring result_message, jlong used_time, jstring db,
        jclass message_class, jint what, jobject helper, jobject handler) {
    coupon_t *c = coupon_new(env, UPDATE_USED, db, message_class, what, helper, handler);
    c->id = id;
    c->datetime = used_time;
    c->result_code = result_code;
    c->result_message = dup_string(env, result_message);
    run_async(coupon_job, c);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_coupon_CouponModel_nativeAsyncSelectUsedCoupon(
        JNIEnv *env, jobject self, jstring db, jclass message_class, jint what, jobject helper, jobject handler) {
    run_async(coupon_job, coupon_new(env, SELECT_USED, db, message_class, what, helper, handler));
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_coupon_CouponModel_nativeAsyncUpdateNewCouponSeen(
        JNIEnv *env, jobject self, jstring db, jclass message_class, jint what, jobject helper, jobject handler) {
    run_async(coupon_job, coupon_new(env, SEEN, db, message_class, what, helper, handler));
}

JNIEXPORT jlongArray JNICALL Java_com_dorritor_global_models_AsyncApiClient_nativeCouponState(
        JNIEnv *env, jclass cls, jstring db_path, jlongArray ids) {
    char *path = dup_string(env, db_path);
    sqlite3 *db = open_db(path, COUPON_SCHEMA);
    free(path);
    if (db == NULL) {
        return NULL;
    }
    jsize n = (*env)->GetArrayLength(env, ids);
    jlong *id = (*env)->GetLongArrayElements(env, ids, NULL);
    jlong *state = calloc(3 * n + 1, sizeof(jlong));
    sqlite3_stmt *ins, *seen, *used;
    sqlite3_prepare_v2(db, "INSERT OR IGNORE INTO coupon (coupon_deliver_event_id) VALUES (?)", -1, &ins, NULL);
    sqlite3_prepare_v2(db, "SELECT seen FROM coupon WHERE coupon_deliver_event_id = ?", -1, &seen, NULL);
    sqlite3_prepare_v2(db, "SELECT used_datetime, used_time FROM used_coupon WHERE coupon_deliver_event_id = ?",
            -1, &used, NULL);
    for (jsize i = 0; i < n; i++) {
        sqlite3_bind_int64(ins, 1, id[i]);
        sqlite3_step(ins);
        sqlite3_reset(ins);
        sqlite3_bind_int64(seen, 1, id[i]);
        state[3 * i] = sqlite3_step(seen) == SQLITE_ROW && sqlite3_column_int(seen, 0) == 0;
        sqlite3_reset(seen);
        sqlite3_bind_int64(used, 1, id[i]);
        if (sqlite3_step(used) == SQLITE_ROW) {
            state[3 * i + 1] = 1;
            state[3 * i + 2] = sqlite3_column_int64(used, 1) > 0 ? sqlite3_column_int64(used, 1) : sqlite3_column_int64(used, 0);
        }
        sqlite3_reset(used);
    }
    sqlite3_finalize(ins);
    sqlite3_finalize(seen);
    sqlite3_finalize(used);
    sqlite3_close(db);
    (*env)->ReleaseLongArrayElements(env, ids, id, JNI_ABORT);
    jlongArray result = (*env)->NewLongArray(env, 3 * n);
    (*env)->SetLongArrayRegion(env, result, 0, 3 * n, state);
    free(state);
    return result;
}
