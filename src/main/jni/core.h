/*
 * The app's native core, libuniqlo-core-jp-v40: shared helpers for the JNI entry points.
 */
#ifndef UNIQLO_CORE_H
#define UNIQLO_CORE_H

#include <jni.h>
#include <sqlite3.h>

/* JniHelper ids of the generated models built here. */
#define MODEL_STORE_MASTER_ITEM 39
#define MODEL_GET_ITEM_INFO 23
#define MODEL_USED_COUPON_ITEM 22

/* What an asynchronous call needs to report: the Message class, what, the helper and handler. */
typedef struct {
    jclass message_class;
    jint what;
    jobject helper;
    jobject handler;
} reply_t;

typedef void (*job_fn)(JNIEnv *env, void *arg);

/* Fills reply with global references to the given objects. */
void reply_init(JNIEnv *env, reply_t *reply, jclass message_class, jint what, jobject helper, jobject handler);
/* Posts Message.obtain(handler, what, obj) and drops the references of reply. */
void reply_post(JNIEnv *env, reply_t *reply, jobject obj);

/* Queues fn(env, arg) for the worker thread, which runs jobs in order; fn frees arg. */
void run_async(job_fn fn, void *arg);

/* A malloc'ed copy of a Java string, or NULL. */
char *dup_string(JNIEnv *env, jstring s);
/* The class of a generated model, by its JniHelper id. */
jclass model_class(JNIEnv *env, jobject helper, int id);

/* Opens the database and creates the tables of the given schema; NULL on failure. */
sqlite3 *open_db(const char *path, const char *schema);

/* Text of a column as a Java string; NULL stays null. */
jstring column_string(JNIEnv *env, sqlite3_stmt *st, int col);

/* The store tables, shared by the store locator and my stores. */
extern const char *STORE_SCHEMA;

/* Builds StoreMasterItem[] from a statement whose columns follow the constructor. */
jobjectArray store_items(JNIEnv *env, jobject helper, sqlite3_stmt *st);
/* The SELECT list of store_items, with my_store_flag last. */
extern const char *STORE_COLUMNS;
/* ORDER BY of the distance to (?1 lat, ?2 lng) with ?3 the cosine of the latitude. */
extern const char *STORE_DISTANCE;

#endif
