/*
 * StoreLocatorModel's natives: the store master download into the store database, and the
 * search for the stores nearest to a point.
 */
#include <math.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#include "core.h"

/* The body of GET path from host:port, or NULL when it fails or answers other than 200. */
static char *http_get(const char *host, const char *port, const char *path) {
    struct addrinfo hints = {0}, *res;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &res) != 0) {
        return NULL;
    }
    int fd = socket(res->ai_family, res->ai_socktype, res->ai_protocol);
    if (fd < 0 || connect(fd, res->ai_addr, res->ai_addrlen) != 0) {
        if (fd >= 0) close(fd);
        freeaddrinfo(res);
        return NULL;
    }
    freeaddrinfo(res);
    char request[2048];
    snprintf(request, sizeof request, "GET %s HTTP/1.0\r\nHost: %s\r\nConnection: close\r\n\r\n", path, host);
    if (send(fd, request, strlen(request), 0) < 0) {
        close(fd);
        return NULL;
    }
    size_t len = 0, cap = 65536;
    char *buf = malloc(cap + 1);
    ssize_t r;
    while ((r = recv(fd, buf + len, cap - len, 0)) > 0) {
        len += r;
        if (len == cap) {
            cap *= 2;
            buf = realloc(buf, cap + 1);
        }
    }
    close(fd);
    buf[len] = 0;
    char *body = strstr(buf, "\r\n\r\n");
    int status = 0;
    if (body == NULL || sscanf(buf, "HTTP/%*s %d", &status) != 1 || status != 200) {
        free(buf);
        return NULL;
    }
    char *copy = strdup(body + 4);
    free(buf);
    return copy;
}

#define MASTER_FIELDS 23

/*
 * Replaces the store master with the stores of the file for the locale. The file is text, one
 * store a line after a header line, its fields separated by tabs in the order of the
 * store_master table's columns.
 */
static int load_master(const char *db_path, char *text, const char *locale) {
    sqlite3 *db = open_db(db_path, STORE_SCHEMA);
    if (db == NULL) {
        return 0;
    }
    sqlite3_stmt *ins;
    sqlite3_exec(db, "BEGIN; DELETE FROM store_master;", NULL, NULL, NULL);
    sqlite3_prepare_v2(db, "INSERT OR REPLACE INTO store_master VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
            -1, &ins, NULL);
    char *save = NULL;
    int first = 1;
    for (char *line = strtok_r(text, "\n", &save); line != NULL; line = strtok_r(NULL, "\n", &save)) {
        if (first) {
            first = 0;
            continue;
        }
        char *fields[MASTER_FIELDS];
        int n = 0;
        char *p = line;
        while (n < MASTER_FIELDS) {
            fields[n++] = p;
            char *tab = strchr(p, '\t');
            if (tab == NULL) break;
            *tab = 0;
            p = tab + 1;
        }
        char *cr = strchr(fields[n - 1], '\r');
        if (cr) *cr = 0;
        if (n < MASTER_FIELDS || (locale != NULL && strcmp(fields[1], locale) != 0)) {
            continue;
        }
        for (int i = 0; i < MASTER_FIELDS; i++) {
            sqlite3_bind_text(ins, i + 1, fields[i], -1, SQLITE_TRANSIENT);
        }
        sqlite3_step(ins);
        sqlite3_reset(ins);
    }
    sqlite3_finalize(ins);
    int ok = sqlite3_exec(db, "COMMIT;", NULL, NULL, NULL) == SQLITE_OK;
    sqlite3_close(db);
    return ok;
}

typedef struct {
    char *db, *host, *port, *path, *locale;
    jobject runnable;
    jobject main_handler;
} download_t;

static void download_job(JNIEnv *env, void *arg) {
    download_t *d = arg;
    char *text = http_get(d->host, d->port, d->path);
    if (text != NULL) {
        load_master(d->db, text, d->locale);
        free(text);
    }
    /* The completion runs on the main thread, whether or not the download succeeded. */
    jclass cls = (*env)->GetObjectClass(env, d->main_handler);
    (*env)->CallBooleanMethod(env, d->main_handler,
            (*env)->GetMethodID(env, cls, "post", "(Ljava/lang/Runnable;)Z"), d->runnable);
    (*env)->DeleteGlobalRef(env, d->runnable);
    (*env)->DeleteGlobalRef(env, d->main_handler);
    free(d->db); free(d->host); free(d->port); free(d->path); free(d->locale);
    free(d);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_store_1locator_StoreLocatorModel_nativeAsyncDownloadStoreMaster(
        JNIEnv *env, jobject self, jstring db, jstring host, jstring port, jstring path, jstring locale,
        jobject runnable) {
    download_t *d = calloc(1, sizeof(download_t));
    d->db = dup_string(env, db);
    d->host = dup_string(env, host);
    d->port = dup_string(env, port);
    d->path = dup_string(env, path);
    d->locale = dup_string(env, locale);
    d->runnable = (*env)->NewGlobalRef(env, runnable);
    jclass looper = (*env)->FindClass(env, "android/os/Looper");
    jobject main = (*env)->CallStaticObjectMethod(env, looper,
            (*env)->GetStaticMethodID(env, looper, "getMainLooper", "()Landroid/os/Looper;"));
    jclass handler = (*env)->FindClass(env, "android/os/Handler");
    jobject h = (*env)->NewObject(env, handler, (*env)->GetMethodID(env, handler, "<init>", "(Landroid/os/Looper;)V"), main);
    d->main_handler = (*env)->NewGlobalRef(env, h);
    run_async(download_job, d);
}

typedef struct {
    char *db;
    float lat, lng;
    int count;
    reply_t reply;
} search_t;

static void search_job(JNIEnv *env, void *arg) {
    search_t *s = arg;
    jobject result = NULL;
    sqlite3 *db = open_db(s->db, STORE_SCHEMA);
    if (db != NULL) {
        char sql[2048];
        snprintf(sql, sizeof sql, "SELECT %s FROM store_master s ORDER BY %s LIMIT ?4", STORE_COLUMNS, STORE_DISTANCE);
        sqlite3_stmt *st;
        if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) == SQLITE_OK) {
            sqlite3_bind_double(st, 1, s->lat);
            sqlite3_bind_double(st, 2, s->lng);
            sqlite3_bind_double(st, 3, cos(s->lat * M_PI / 180.0));
            sqlite3_bind_int(st, 4, s->count);
            result = store_items(env, s->reply.helper, st);
            sqlite3_finalize(st);
        }
        sqlite3_close(db);
    }
    reply_post(env, &s->reply, result);
    free(s->db);
    free(s);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_store_1locator_StoreLocatorModel_nativeSearchNearStores(
        JNIEnv *env, jclass cls, jstring db, jfloat lat, jfloat lng, jint count, jclass message_class, jint what,
        jobject helper, jobject handler) {
    search_t *s = calloc(1, sizeof(search_t));
    s->db = dup_string(env, db);
    s->lat = lat;
    s->lng = lng;
    s->count = count;
    reply_init(env, &s->reply, message_class, what, helper, handler);
    run_async(search_job, s);
}

enum { F_TEXT, F_PCODE, F_TCODE, F_ITEMS, F_PARKING, F_MY_STORE, F_LOCALE, F_COUNT };

typedef struct {
    char *db;
    char *filter[F_COUNT];
    int limit;
    float lat, lng;
    reply_t reply;
} detail_search_t;

static void detail_search_job(JNIEnv *env, void *arg) {
    detail_search_t *s = arg;
    jobject result = NULL;
    sqlite3 *db = open_db(s->db, STORE_SCHEMA);
    if (db != NULL) {
        char sql[4096], *p = sql;
        char *codes[8];
        int ncodes = 0;
        p += sprintf(p, "SELECT %s FROM store_master s WHERE 1", STORE_COLUMNS);
        if (s->filter[F_TEXT]) p += sprintf(p, " AND (instr(s.name, ?5) > 0 OR instr(s.address, ?5) > 0)");
        if (s->filter[F_PCODE]) p += sprintf(p, " AND s.pcode = ?6");
        if (s->filter[F_TCODE]) p += sprintf(p, " AND instr(s.tcode, ?7) > 0");
        if (s->filter[F_PARKING]) p += sprintf(p, " AND s.parking <> 0");
        if (s->filter[F_MY_STORE]) p += sprintf(p, " AND s.global_store_id IN (SELECT global_store_id FROM my_store)");
        if (s->filter[F_LOCALE]) p += sprintf(p, " AND s.locale = ?8");
        if (s->filter[F_ITEMS]) {
            char *save = NULL;
            for (char *c = strtok_r(s->filter[F_ITEMS], ":", &save); c != NULL && ncodes < 8; c = strtok_r(NULL, ":", &save)) {
                codes[ncodes] = c;
                p += sprintf(p, " AND instr(s.items, ?%d) > 0", 9 + ncodes);
                ncodes++;
            }
        }
        sprintf(p, " ORDER BY %s LIMIT ?4", STORE_DISTANCE);
        sqlite3_stmt *st;
        if (sqlite3_prepare_v2(db, sql, -1, &st, NULL) == SQLITE_OK) {
            sqlite3_bind_double(st, 1, s->lat);
            sqlite3_bind_double(st, 2, s->lng);
            sqlite3_bind_double(st, 3, cos(s->lat * M_PI / 180.0));
            sqlite3_bind_int(st, 4, s->limit);
            sqlite3_bind_text(st, 5, s->filter[F_TEXT], -1, SQLITE_STATIC);
            sqlite3_bind_text(st, 6, s->filter[F_PCODE], -1, SQLITE_STATIC);
            sqlite3_bind_text(st, 7, s->filter[F_TCODE], -1, SQLITE_STATIC);
            sqlite3_bind_text(st, 8, s->filter[F_LOCALE], -1, SQLITE_STATIC);
            for (int i = 0; i < ncodes; i++) {
                sqlite3_bind_text(st, 9 + i, codes[i], -1, SQLITE_STATIC);
            }
            result = store_items(env, s->reply.helper, st);
            sqlite3_finalize(st);
        }
        sqlite3_close(db);
    }
    reply_post(env, &s->reply, result);
    free(s->db);
    for (int i = 0; i < F_COUNT; i++) {
        free(s->filter[i]);
    }
    free(s);
}

JNIEXPORT void JNICALL Java_com_dorritor_global_modules_store_1locator_search_1list_StoreLocatorDetailSearchModel_nativeAsyncSearch(
        JNIEnv *env, jobject self, jstring db, jstring text, jstring pcode, jstring tcode, jstring items,
        jstring parking, jstring my_store, jstring locale, jint limit, jfloat lat, jfloat lng, jclass message_class,
        jint what, jobject helper, jobject handler) {
    detail_search_t *s = calloc(1, sizeof(detail_search_t));
    jstring filters[F_COUNT] = {text, pcode, tcode, items, parking, my_store, locale};
    s->db = dup_string(env, db);
    for (int i = 0; i < F_COUNT; i++) {
        s->filter[i] = dup_string(env, filters[i]);
    }
    s->limit = limit;
    s->lat = lat;
    s->lng = lng;
    reply_init(env, &s->reply, message_class, what, helper, handler);
    run_async(detail_search_job, s);
}
