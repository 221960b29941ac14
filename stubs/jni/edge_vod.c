/*
 * Stand-in for libedge-vod.so, the PCDN video accelerator's native library (a binary of the maker's
 * that can't be had here). It holds every native method of com.baidu.pcdn.edgeVOD: Init creates the
 * work folder, GetLocalUrl rewrites an http(s) url to the local proxy path /ec/media_v2 on
 * 127.0.0.1, the task calls track each tag's duration and position, and once the log callback is
 * set a finished (or failed) task is reported through edgeVOD.receiveTaskMsg. No proxy is served.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define LOCAL_PROXY "http://127.0.0.1:6899/ec/media_v2"
#define MAX_TASKS 64

struct task {
    char tag[256];
    int duration;
    int finished;
};

static int initialized;
static int callback_set;
static int log_level;
static int network_type;
static struct task tasks[MAX_TASKS];

static void log_line(const char *what, const char *detail) {
    if (log_level > 0) {
        fprintf(stderr, "edge-vod: %s %s\n", what, detail ? detail : "");
    }
}

static struct task *find_task(const char *tag, int create) {
    struct task *free_slot = NULL;
    for (int i = 0; i < MAX_TASKS; i++) {
        if (tasks[i].tag[0] == '\0') {
            if (free_slot == NULL) {
                free_slot = &tasks[i];
            }
        } else if (strcmp(tasks[i].tag, tag) == 0) {
            return &tasks[i];
        }
    }
    if (create && free_slot != NULL) {
        snprintf(free_slot->tag, sizeof free_slot->tag, "%s", tag);
        free_slot->duration = 0;
        free_slot->finished = 0;
    }
    return create ? free_slot : NULL;
}

static void report(JNIEnv *env, jclass clazz, int code, const char *info) {
    if (!callback_set) {
        return;
    }
    jmethodID method = (*env)->GetStaticMethodID(env, clazz, "receiveTaskMsg", "(ILjava/lang/String;)V");
    if (method != NULL) {
        (*env)->CallStaticVoidMethod(env, clazz, method, code, (*env)->NewStringUTF(env, info));
    }
}

static jboolean init(JNIEnv *env, jstring path) {
    const char *dir = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    struct stat st;
    int ok = dir != NULL && (mkdir(dir, 0700) == 0 || (stat(dir, &st) == 0 && S_ISDIR(st.st_mode)));
    log_line("init", dir);
    if (dir) {
        (*env)->ReleaseStringUTFChars(env, path, dir);
    }
    initialized = ok;
    return ok ? JNI_TRUE : JNI_FALSE;
}

static jstring local_url(JNIEnv *env, jstring url, int type, int sub_mode, jstring local_id) {
    if (url == NULL) {
        return NULL;
    }
    const char *src = (*env)->GetStringUTFChars(env, url, NULL);
    if (!initialized || (strncmp(src, "http:", 5) != 0 && strncmp(src, "https:", 6) != 0)) {
        (*env)->ReleaseStringUTFChars(env, url, src);
        return url;
    }
    const char *id = local_id ? (*env)->GetStringUTFChars(env, local_id, NULL) : NULL;
    size_t size = strlen(LOCAL_PROXY) + 3 * strlen(src) + (id ? strlen(id) : 0) + 64;
    char *out = malloc(size);
    int n = snprintf(out, size, "%s?type=%d&sub_mode=%d&url=", LOCAL_PROXY, type, sub_mode);
    for (const unsigned char *p = (const unsigned char *) src; *p; p++) {
        if ((*p >= 'a' && *p <= 'z') || (*p >= 'A' && *p <= 'Z') || (*p >= '0' && *p <= '9')
                || strchr("-_.~", *p)) {
            out[n++] = (char) *p;
        } else {
            n += snprintf(out + n, size - n, "%%%02X", *p);
        }
    }
    out[n] = '\0';
    if (id && *id) {
        snprintf(out + n, size - n, "&logid=%s", id);
    }
    log_line("rewrite", out);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    if (id) {
        (*env)->ReleaseStringUTFChars(env, local_id, id);
    }
    (*env)->ReleaseStringUTFChars(env, url, src);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_baidu_pcdn_edgeVOD_Init(JNIEnv *env, jclass clazz, jstring client_id,
        jstring id, jint business_id, jlong local_server_id, jstring path, jstring product, jstring aqa) {
    return init(env, path);
}

JNIEXPORT jboolean JNICALL Java_com_baidu_pcdn_edgeVOD_InitDebug(JNIEnv *env, jclass clazz, jstring client_id,
        jstring id, jint business_id, jlong local_server_id, jstring path, jstring product, jstring ak,
        jstring sk, jstring extra_param) {
    return init(env, path);
}

JNIEXPORT jstring JNICALL Java_com_baidu_pcdn_edgeVOD_GetLocalUrl(JNIEnv *env, jclass clazz, jstring url,
        jint type, jstring local_id) {
    return local_url(env, url, type, 0, local_id);
}

JNIEXPORT jstring JNICALL Java_com_baidu_pcdn_edgeVOD_GetLocalUrlV2(JNIEnv *env, jclass clazz, jstring url,
        jint type, jint sub_mode, jstring local_id) {
    return local_url(env, url, type, sub_mode, local_id);
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_NotifyNetworkTypeChanged(JNIEnv *env, jclass clazz, jint type) {
    network_type = type;
    log_line("network", network_type == 0 ? "none" : "connected");
}

JNIEXPORT jboolean JNICALL Java_com_baidu_pcdn_edgeVOD_Update(JNIEnv *env, jclass clazz) {
    return initialized ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_Uninit(JNIEnv *env, jclass clazz) {
    initialized = 0;
    callback_set = 0;
    memset(tasks, 0, sizeof tasks);
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_SetLogLevel(JNIEnv *env, jclass clazz, jint level) {
    log_level = level;
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_setDuration(JNIEnv *env, jclass clazz, jstring tag, jint duration) {
    const char *name = (*env)->GetStringUTFChars(env, tag, NULL);
    struct task *task = find_task(name, 1);
    if (task != NULL) {
        task->duration = duration;
    }
    (*env)->ReleaseStringUTFChars(env, tag, name);
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_NotifySetLogCallbackListener(JNIEnv *env, jclass clazz) {
    callback_set = 1;
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_notifyProgressChanged(JNIEnv *env, jclass clazz, jstring tag,
        jint duration, jint play_pos) {
    const char *name = (*env)->GetStringUTFChars(env, tag, NULL);
    struct task *task = find_task(name, 1);
    if (task != NULL) {
        if (duration > 0) {
            task->duration = duration;
        }
        if (!task->finished && task->duration > 0 && play_pos >= task->duration) {
            task->finished = 1;
            char info[300];
            snprintf(info, sizeof info, "%s finished", name);
            report(env, clazz, 0, info);
        }
    }
    (*env)->ReleaseStringUTFChars(env, tag, name);
}

JNIEXPORT void JNICALL Java_com_baidu_pcdn_edgeVOD_notifyErrorMessage(JNIEnv *env, jclass clazz, jstring tag, jstring msg) {
    const char *name = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *text = (*env)->GetStringUTFChars(env, msg, NULL);
    struct task *task = find_task(name, 1);
    if (task != NULL && !task->finished) {
        task->finished = 1;
        char info[600];
        snprintf(info, sizeof info, "%s failed: %s", name, text);
        report(env, clazz, 1, info);
    }
    (*env)->ReleaseStringUTFChars(env, msg, text);
    (*env)->ReleaseStringUTFChars(env, tag, name);
}
