/*
 * The app's native core, libuniqlo-core-jp-v40: threads, replies to Java handlers, SQLite and
 * the construction of generated models through JniHelper.
 */
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#include "core.h"

static JavaVM *vm_;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    vm_ = vm;
    return JNI_VERSION_1_6;
}

void reply_init(JNIEnv *env, reply_t *reply, jclass message_class, jint what, jobject helper, jobject handler) {
    reply->message_class = (*env)->NewGlobalRef(env, message_class);
    reply->what = what;
    reply->helper = (*env)->NewGlobalRef(env, helper);
    reply->handler = (*env)->NewGlobalRef(env, handler);
}

void reply_post(JNIEnv *env, reply_t *reply, jobject obj) {
    jmethodID obtain = (*env)->GetStaticMethodID(env, reply->message_class, "obtain",
            "(Landroid/os/Handler;ILjava/lang/Object;)Landroid/os/Message;");
    jobject msg = (*env)->CallStaticObjectMethod(env, reply->message_class, obtain, reply->handler, reply->what, obj);
    jclass cls = (*env)->GetObjectClass(env, msg);
    (*env)->CallVoidMethod(env, msg, (*env)->GetMethodID(env, cls, "sendToTarget", "()V"));
    (*env)->DeleteGlobalRef(env, reply->message_class);
    (*env)->DeleteGlobalRef(env, reply->helper);
    (*env)->DeleteGlobalRef(env, reply->handler);
}

typedef struct job {
    job_fn fn;
    void *arg;
    struct job *next;
} job_t;

/* One worker runs the jobs in the order they were asked for, so the writes to a database
   happen in the order of the Java calls. */
static pthread_mutex_t lock_ = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t ready_ = PTHREAD_COND_INITIALIZER;
static job_t *head_, *tail_;
static int worker_started_;

static void *worker_main(void *unused) {
    JNIEnv *env;
    (*vm_)->AttachCurrentThreadAsDaemon(vm_, (void **) &env, NULL);
    for (;;) {
        pthread_mutex_lock(&lock_);
        while (head_ == NULL) {
            pthread_cond_wait(&ready_, &lock_);
        }
        job_t *job = head_;
        head_ = job->next;
        if (head_ == NULL) {
            tail_ = NULL;
        }
        pthread_mutex_unlock(&lock_);
        (*env)->PushLocalFrame(env, 64);
        job->fn(env, job->arg);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->PopLocalFrame(env, NULL);
        free(job);
    }
    return NULL;
}

void run_async(job_fn fn, void *arg) {
    job_t *job = calloc(1, sizeof(job_t));
    job->fn = fn;
    job->arg = arg;
    pthread_mutex_lock(&lock_);
    if (tail_ != NULL) {
        tail_->next = job;
    } else {
        head_ = job;
    }
    tail_ = job;
    if (!worker_started_) {
        pthread_t t;
        worker_started_ = 1;
        pthread_create(&t, NULL, worker_main, NULL);
        pthread_detach(t);
    }
    pthread_cond_signal(&ready_);
    pthread_mutex_unlock(&lock_);
}

char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) {
        return NULL;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

jclass model_class(JNIEnv *env, jobject helper, int id) {
    jclass cls = (*env)->GetObjectClass(env, helper);
    jmethodID get = (*env)->GetMethodID(env, cls, "getClass", "(I)Ljava/lang/Class;");
    return (jclass) (*env)->CallObjectMethod(env, helper, get, id);
}

sqlite3 *open_db(const char *path, const char *schema) {
    sqlite3 *db;
    if (sqlite3_open(path, &db) != SQLITE_OK) {
        sqlite3_close(db);
        return NULL;
    }
    sqlite3_busy_timeout(db, 5000);
    if (sqlite3_exec(db, schema, NULL, NULL, NULL) != SQLITE_OK) {
        sqlite3_close(db);
        return NULL;
    }
    return db;
}

jstring column_string(JNIEnv *env, sqlite3_stmt *st, int col) {
    const unsigned char *text = sqlite3_column_text(st, col);
    return text != NULL ? (*env)->NewStringUTF(env, (const char *) text) : NULL;
}

const char *STORE_SCHEMA =
    "CREATE TABLE IF NOT EXISTS store_master (global_store_id INTEGER PRIMARY KEY, locale TEXT, name TEXT, "
    "lat REAL, lng REAL, address TEXT, phone TEXT, wd_open_at TEXT, wd_close_at TEXT, we_open_at TEXT, "
    "we_close_at TEXT, open_hours TEXT, shop_holiday TEXT, train_access TEXT, bus_access TEXT, car_access TEXT, "
    "parking INTEGER, parking_comment TEXT, announcement TEXT, recruit_url TEXT, items TEXT, tcode TEXT, pcode TEXT);"
    "CREATE TABLE IF NOT EXISTS my_store (global_store_id INTEGER PRIMARY KEY, position INTEGER);";

const char *STORE_COLUMNS =
    "s.global_store_id, s.name, s.lat, s.lng, s.address, s.phone, s.wd_open_at, s.wd_close_at, s.we_open_at, "
    "s.we_close_at, s.open_hours, s.shop_holiday, s.train_access, s.bus_access, s.car_access, s.parking, "
    "s.parking_comment, s.announcement, s.recruit_url, s.items, s.tcode, s.pcode, "
    "CASE WHEN s.global_store_id IN (SELECT global_store_id FROM my_store) THEN '1' ELSE '0' END";

const char *STORE_DISTANCE = "(s.lat - ?1) * (s.lat - ?1) + (s.lng - ?2) * (s.lng - ?2) * ?3 * ?3";

jobjectArray store_items(JNIEnv *env, jobject helper, sqlite3_stmt *st) {
    jclass cls = model_class(env, helper, MODEL_STORE_MASTER_ITEM);
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(JLjava/lang/String;FFLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;"
            "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    int n = 0, cap = 16;
    jobject *items = malloc(sizeof(jobject) * cap);
    while (sqlite3_step(st) == SQLITE_ROW) {
        jvalue a[23];
        for (int c = 0; c < 23; c++) {
            switch (c) {
            case 0: a[c].j = sqlite3_column_int64(st, c); break;
            case 2: case 3: a[c].f = (jfloat) sqlite3_column_double(st, c); break;
            case 15: a[c].i = sqlite3_column_int(st, c); break;
            default: a[c].l = column_string(env, st, c); break;
            }
        }
        if (n == cap) {
            cap *= 2;
            items = realloc(items, sizeof(jobject) * cap);
        }
        items[n++] = (*env)->NewObjectA(env, cls, ctor, a);
        for (int c = 0; c < 23; c++) {
            if (c != 0 && c != 2 && c != 3 && c != 15 && a[c].l != NULL) {
                (*env)->DeleteLocalRef(env, a[c].l);
            }
        }
    }
    jobjectArray array = (*env)->NewObjectArray(env, n, cls, NULL);
    for (int i = 0; i < n; i++) {
        (*env)->SetObjectArrayElement(env, array, i, items[i]);
        (*env)->DeleteLocalRef(env, items[i]);
    }
    free(items);
    return array;
}
