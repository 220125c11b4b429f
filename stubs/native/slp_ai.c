/* Stand-in (part of libnext-lib) for the device vendor's native sleep-sensor analysis behind
 * com.privizo.ai.slp.SlpAi. NOT the real algorithm: one raw sensor stream at assumed rate SLP_FS
 * is split by moving-average band-passes into a heartbeat band (0.5 s baseline) and a breathing
 * band (5 s baseline); peaks in each give R / breath positions, HR and BR from their mean
 * intervals. Event status: 0 normal, 1 apnea (no breath for 10 s), 2 no heartbeat for 5 s.
 * On a status change notifyEvent(status) is called; when a non-zero episode ends
 * notifyResultB(SlpResult{start ms, end ms, status, count = episode number}). */
#include <jni.h>
#include <stdlib.h>
#include "stub_dsp.h"

#define SLP_FS 50.0

typedef struct { int *v; int n, cap; } ivec;
typedef struct {
    ma_t hb, bb; pk_t hp, bp;
    long n, last_r, last_b, seen_r, seen_b, ep_start;
    double rr[8], br[4]; int nrr, nbr, status, episodes;
    ivec r, b;
} slp_t;

static void ipush(ivec *a, int x) {
    if (a->n == a->cap) {
        int cap = a->cap ? a->cap * 2 : 256; int *p = realloc(a->v, sizeof(int) * cap);
        if (!p) return;
        a->v = p; a->cap = cap;
    }
    a->v[a->n++] = x;
}
static void add_iv(double *buf, int size, int *cnt, double iv) {
    memmove(buf + 1, buf, sizeof(double) * (size - 1));
    buf[0] = iv;
    if (*cnt < size) (*cnt)++;
}
static double rate(const double *buf, int cnt) {
    double s = 0; int i;
    for (i = 0; i < cnt; i++) s += buf[i];
    return cnt ? 60.0 * SLP_FS * cnt / s : 0;
}
static slp_t *S(jlong h) { return (slp_t *)(intptr_t)h; }

static void set_status(JNIEnv *env, jobject thiz, slp_t *s, int st) {
    jclass tc = (*env)->GetObjectClass(env, thiz), rc;
    jmethodID m; jobject o;
    if (st == s->status) return;
    if (s->status != 0 && (rc = (*env)->FindClass(env, "com/privizo/ai/slp/SlpAi$SlpResult"))) {
        o = (*env)->NewObject(env, rc, (*env)->GetMethodID(env, rc, "<init>", "()V"));
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, rc, "startTime", "J"), (jlong)(s->ep_start * 1000 / SLP_FS));
        (*env)->SetLongField(env, o, (*env)->GetFieldID(env, rc, "endTime", "J"), (jlong)(s->n * 1000 / SLP_FS));
        (*env)->SetByteField(env, o, (*env)->GetFieldID(env, rc, "status", "B"), (jbyte)s->status);
        (*env)->SetIntField(env, o, (*env)->GetFieldID(env, rc, "count", "I"), ++s->episodes);
        m = (*env)->GetMethodID(env, tc, "notifyResultB", "(Lcom/privizo/ai/slp/SlpAi$SlpResult;)V");
        if (m) (*env)->CallVoidMethod(env, thiz, m, o);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    s->status = st; s->ep_start = s->n;
    m = (*env)->GetMethodID(env, tc, "notifyEvent", "(I)V");
    if (m) (*env)->CallVoidMethod(env, thiz, m, (jint)st);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT jlong JNICALL Java_com_privizo_ai_slp_SlpAi_Init(JNIEnv *env, jobject thiz) {
    slp_t *s = calloc(1, sizeof *s);
    if (!s) return 0;
    ma_init(&s->hb, 25); ma_init(&s->bb, 251);
    pk_init(&s->hp, SLP_FS, 2.0, 0.5, 0.33, 25);
    pk_init(&s->bp, SLP_FS, 8.0, 0.5, 1.5, 251);
    s->last_r = s->last_b = -1;
    s->seen_r = s->seen_b = s->bp.warm;       /* status is judged once both detectors run */
    return (jlong)(intptr_t)s;
}

/* Returns the heartbeat-band value of this sample. */
JNIEXPORT jint JNICALL Java_com_privizo_ai_slp_SlpAi_Add(JNIEnv *env, jobject thiz, jlong h, jint value) {
    slp_t *s = S(h);
    double y = ma_band(&s->hb, value, 3), p;
    long pos;
    if ((p = pk_push(&s->hp, y)) >= 0) {            /* positive (J-wave-like) beats */
        pos = lround(p) - 12;
        if (s->last_r >= 0 && pos - s->last_r <= 2 * SLP_FS) add_iv(s->rr, 8, &s->nrr, (double)(pos - s->last_r));
        s->last_r = pos; s->seen_r = s->n; ipush(&s->r, (int)pos);
    }
    if ((p = pk_push(&s->bp, ma_band(&s->bb, value, 25))) >= 0) {
        pos = lround(p) - 125;
        if (s->last_b >= 0 && pos - s->last_b <= 12 * SLP_FS) add_iv(s->br, 4, &s->nbr, (double)(pos - s->last_b));
        s->last_b = pos; s->seen_b = s->n; ipush(&s->b, (int)pos);
    }
    s->n++;
    if (s->n > s->bp.warm)
        set_status(env, thiz, s, s->n - s->seen_r > 5 * SLP_FS ? 2 : (s->n - s->seen_b > 10 * SLP_FS ? 1 : 0));
    return (jint)lround(y);
}

/* Ends the recording: flushes open peak candidates and closes a running episode. */
JNIEXPORT jint JNICALL Java_com_privizo_ai_slp_SlpAi_Term(JNIEnv *env, jobject thiz, jlong h) {
    slp_t *s = S(h); double p;
    if ((p = pk_flush(&s->hp)) >= 0) ipush(&s->r, (int)(lround(p) - 12));
    if ((p = pk_flush(&s->bp)) >= 0) ipush(&s->b, (int)(lround(p) - 125));
    set_status(env, thiz, s, 0);
    return 0;
}

JNIEXPORT void JNICALL Java_com_privizo_ai_slp_SlpAi_Destroy(JNIEnv *env, jobject thiz, jlong h) {
    slp_t *s = S(h);
    if (!s) return;
    free(s->r.v); free(s->b.v); free(s);
}

static jintArray to_java(JNIEnv *env, const ivec *a) {
    jintArray r = (*env)->NewIntArray(env, a->n);
    if (r && a->n) (*env)->SetIntArrayRegion(env, r, 0, a->n, a->v);
    return r;
}
JNIEXPORT jintArray JNICALL Java_com_privizo_ai_slp_SlpAi_GetRPosList(JNIEnv *env, jobject t, jlong h) { return to_java(env, &S(h)->r); }
JNIEXPORT jintArray JNICALL Java_com_privizo_ai_slp_SlpAi_GetBPosList(JNIEnv *env, jobject t, jlong h) { return to_java(env, &S(h)->b); }
JNIEXPORT jbyte JNICALL Java_com_privizo_ai_slp_SlpAi_GetBR(JNIEnv *env, jobject t, jlong h) { return (jbyte)lround(rate(S(h)->br, S(h)->nbr)); }
JNIEXPORT jshort JNICALL Java_com_privizo_ai_slp_SlpAi_GetHR(JNIEnv *env, jobject t, jlong h) { return (jshort)lround(rate(S(h)->rr, S(h)->nrr)); }
JNIEXPORT jbyte JNICALL Java_com_privizo_ai_slp_SlpAi_GetEventStatus(JNIEnv *env, jobject t, jlong h) { return (jbyte)S(h)->status; }
