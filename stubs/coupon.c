/*
 * Stand-in for libcoupon, the maker's native coupon library, which cannot be had here.
 * It implements the four natives of com.baidu.coupon.Coupon as their callers use them and
 * keeps, per account key (access token or bduss), which coupons that account was granted:
 * the registration coupon and the task activities. Answers are the JSON its callers parse.
 * Built by gcc during the Maven build (pom.xml) and loaded through java.library.path.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ACCOUNTS 256
#define BASE_QUOTA 5368709120LL    /* what every account starts with */
#define REG_GRANT 2147483648LL     /* the registration coupon */
#define TASK_GRANT 1073741824LL    /* one task activity */
#define TASK_ACTIVITY "127"        /* the one task activity known here */

struct account {
    char *key;
    int registered;
    int task_done;
};

static struct account accounts[MAX_ACCOUNTS];
static int account_count;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The account for key, made on first use; NULL when the table is full. Call under lock. */
static struct account *find_account(const char *key) {
    int i;
    for (i = 0; i < account_count; i++) {
        if (strcmp(accounts[i].key, key) == 0) {
            return &accounts[i];
        }
    }
    if (account_count == MAX_ACCOUNTS) {
        return NULL;
    }
    accounts[account_count].key = strdup(key);
    return &accounts[account_count++];
}

static const char *param_error = "{\"error_code\":31023,\"error_msg\":\"param error\"}";

/* op "1" asks whether the registration coupon is open, op "0" takes it. */
static void do_register(const char *key, const char *op, char *out, size_t size) {
    struct account *acc = find_account(key);
    if (acc == NULL) {
        snprintf(out, size, "{\"error_code\":31001,\"error_msg\":\"too many accounts\"}");
    } else if (strcmp(op, "1") == 0) {
        snprintf(out, size, "{\"check_result\":%d}", acc->registered ? -1 : 1);
    } else if (strcmp(op, "0") != 0) {
        snprintf(out, size, "%s", param_error);
    } else if (acc->registered) {
        snprintf(out, size, "{\"error_code\":36013,\"error_msg\":\"Already coupon\"}");
    } else {
        acc->registered = 1;
        snprintf(out, size, "{\"realsucceed\":1}");
    }
}

static void do_task(const char *key, const char *activity, char *out, size_t size) {
    struct account *acc;
    long long extend;
    if (strcmp(activity, TASK_ACTIVITY) != 0) {
        snprintf(out, size, "{\"error_code\":36001,\"error_msg\":\"unknown activity\"}");
        return;
    }
    acc = find_account(key);
    if (acc == NULL) {
        snprintf(out, size, "{\"error_code\":31001,\"error_msg\":\"too many accounts\"}");
    } else if (acc->task_done) {
        snprintf(out, size, "{\"error_code\":36014,\"error_msg\":\"activity already done\"}");
    } else {
        acc->task_done = 1;
        extend = (acc->registered ? REG_GRANT : 0) + TASK_GRANT;
        snprintf(out, size, "{\"quota\":%lld,\"free\":%lld,\"extend\":%lld,\"used\":0}",
                 BASE_QUOTA + extend, BASE_QUOTA + extend, extend);
    }
}

/* Runs work with the three strings (prefix names the key's kind), each required non-empty. */
static jstring call(JNIEnv *env, const char *prefix, jstring jkey, jstring jarg, jstring jtpl,
                    void (*work)(const char *, const char *, char *, size_t)) {
    char out[256];
    char key[512];
    const char *k = jkey ? (*env)->GetStringUTFChars(env, jkey, NULL) : NULL;
    const char *a = jarg ? (*env)->GetStringUTFChars(env, jarg, NULL) : NULL;
    const char *t = jtpl ? (*env)->GetStringUTFChars(env, jtpl, NULL) : "";
    if (k == NULL || a == NULL || t == NULL || *k == '\0' || *a == '\0' || (jtpl && *t == '\0')
            || strlen(k) + strlen(prefix) >= sizeof(key)) {
        snprintf(out, sizeof(out), "%s", param_error);
    } else {
        snprintf(key, sizeof(key), "%s%s", prefix, k);
        pthread_mutex_lock(&lock);
        work(key, a, out, sizeof(out));
        pthread_mutex_unlock(&lock);
    }
    if (k) (*env)->ReleaseStringUTFChars(env, jkey, k);
    if (a) (*env)->ReleaseStringUTFChars(env, jarg, a);
    if (jtpl && t) (*env)->ReleaseStringUTFChars(env, jtpl, t);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_baidu_coupon_Coupon_registerForToken(
        JNIEnv *env, jclass cls, jobject ctx, jstring token, jstring op) {
    return call(env, "token:", token, op, NULL, do_register);
}

JNIEXPORT jstring JNICALL Java_com_baidu_coupon_Coupon_registerForBduss(
        JNIEnv *env, jclass cls, jobject ctx, jstring op, jstring bduss, jstring tpl) {
    return call(env, "bduss:", bduss, op, tpl, do_register);
}

JNIEXPORT jstring JNICALL Java_com_baidu_coupon_Coupon_TaskExpansionForToken(
        JNIEnv *env, jclass cls, jobject ctx, jstring token, jstring activity) {
    return call(env, "token:", token, activity, NULL, do_task);
}

JNIEXPORT jstring JNICALL Java_com_baidu_coupon_Coupon_TaskExpansionForBduss(
        JNIEnv *env, jclass cls, jobject ctx, jstring activity, jstring bduss, jstring tpl) {
    return call(env, "bduss:", bduss, activity, tpl, do_task);
}
