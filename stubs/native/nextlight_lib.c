/* Stand-in (libnextlight-lib) for the device vendor's native camera-PPG analysis behind
 * com.privizo.ai.light.Light, plus YUV420p conversion for the ImageUtilNative calls in
 * LightProcessor. NOT the real algorithm: moving-average band-pass of the brightness samples
 * (assumed 30 Hz, as CameraPreviewView samples), pulse-peak detection with an adaptive threshold,
 * S1 = heart rate from the last 8 peak intervals, S2 = stress from Baevsky's index, AFib flag from
 * RR irregularity, QRS string = detected peak indices since reset(). */
#include <jni.h>
#include <stdio.h>
#include <time.h>
#include "stub_dsp.h"

#define PPG_FS 30.0
#define PPG_MAXB 1024
#define SIGN_SALT "stub-demo-sign-salt"   /* fixed demo constant, no real secret */

static struct {
    int ready, brk; ma_t band; pk_t pk;
    long last; int np, nrr; int peaks[PPG_MAXB]; double rr[PPG_MAXB];
} L;

static void light_reset(void) {
    memset(&L, 0, sizeof L);
    ma_init(&L.band, 31);                             /* ~1 s baseline */
    pk_init(&L.pk, PPG_FS, 2.0, 0.5, 0.33, 31);
    L.last = -1; L.ready = 1;
}
static void on_peak(double p) {
    double pos = p - 15, d = pos - (double)L.last; /* band-pass delay */
    if (L.np < PPG_MAXB) L.peaks[L.np++] = (int)lround(pos);
    if (L.last >= 0 && !L.brk && d >= 0.3 * PPG_FS && d <= 2.0 * PPG_FS && L.nrr < PPG_MAXB) L.rr[L.nrr++] = d;
    L.last = (long)lround(pos); L.brk = 0;
}

JNIEXPORT jlong JNICALL Java_com_privizo_ai_light_Light_init(JNIEnv *env, jobject t, jobject ctx) { light_reset(); return 1; }
JNIEXPORT void JNICALL Java_com_privizo_ai_light_Light_reset(JNIEnv *env, jobject t) { light_reset(); }

/* v1: brightness sample; v2 != 0 marks it unusable (breaks the RR chain). Returns the
 * band-passed sample. */
JNIEXPORT jint JNICALL Java_com_privizo_ai_light_Light_addValue(JNIEnv *env, jobject t, jint v1, jint v2) {
    double y, p;
    if (!L.ready) light_reset();
    y = ma_band(&L.band, v1, 3);
    if (v2) L.brk = 1;
    if ((p = pk_push(&L.pk, v2 ? 0 : y)) >= 0) on_peak(p);
    return (jint)lround(y);
}

/* Ends the window: a pulse candidate still open is emitted. */
JNIEXPORT void JNICALL Java_com_privizo_ai_light_Light_term(JNIEnv *env, jobject t, jlong h) {
    double p = pk_flush(&L.pk);
    if (p >= 0) on_peak(p);
}

JNIEXPORT jshort JNICALL Java_com_privizo_ai_light_Light_getS1(JNIEnv *env, jobject t) {
    int k = L.nrr < 8 ? L.nrr : 8, i; double s = 0;
    for (i = L.nrr - k; i < L.nrr; i++) s += L.rr[i];
    return (jshort)(k >= 2 ? lround(60.0 * PPG_FS * k / s) : 0);
}

/* Stress: sqrt of Baevsky's stress index SI = AMo / (2 * Mo * MxDMn) over the RR histogram in 50 ms
 * bins: Mo the modal interval (s), AMo its share of the intervals (%), MxDMn their range (s, at
 * least one sample). About 7-12 at rest; an even, rigid pulse scores higher. */
JNIEXPORT jdouble JNICALL Java_com_privizo_ai_light_Light_getS2(JNIEnv *env, jobject t) {
    int bins[41] = {0}, i, b, mo = 0; double s, lo = 2, hi = 0;
    if (L.nrr < 3) return 0;
    for (i = 0; i < L.nrr; i++) {
        s = L.rr[i] / PPG_FS; b = (int)(s / 0.05);    /* RR within 0.3-2 s: bins 6-40 */
        if (++bins[b] > bins[mo]) mo = b;
        lo = fmin(lo, s); hi = fmax(hi, s);
    }
    return sqrt(100.0 * bins[mo] / L.nrr / (2 * (mo + 0.5) * 0.05 * fmax(hi - lo, 1 / PPG_FS)));
}

/* AFib when >= 6 intervals and both CV > 0.08 and RMSSD/mean > 0.12. */
JNIEXPORT jboolean JNICALL Java_com_privizo_ai_light_Light_getAFib(JNIEnv *env, jobject t, jobject ctx) {
    double m, sd, rm;
    if (L.nrr < 6) return JNI_FALSE;
    rr_stats(L.rr, L.nrr, &m, &sd, &rm);
    return (sd / m > 0.08 && rm / m > 0.12) ? JNI_TRUE : JNI_FALSE;
}

/* Comma-separated peak sample indices ("12,36,60"), ready to sit inside a JSON array. */
JNIEXPORT jstring JNICALL Java_com_privizo_ai_light_Light_getQrs(JNIEnv *env, jobject t, jobject ctx) {
    char buf[PPG_MAXB * 12 + 1];
    int i, o = 0;
    buf[0] = 0;
    for (i = 0; i < L.np; i++) o += snprintf(buf + o, sizeof buf - o, i ? ",%d" : "%d", L.peaks[i]);
    return (*env)->NewStringUTF(env, buf);
}

/* 16 hex digits: FNV-1a digest of the demo salt and the current UTC minute. */
JNIEXPORT jstring JNICALL Java_com_privizo_ai_light_Light_getSignCode(JNIEnv *env, jobject t) {
    char in[64], out[17];
    int n = snprintf(in, sizeof in, "%s:%ld", SIGN_SALT, (long)(time(NULL) / 60));
    snprintf(out, sizeof out, "%016llx", (unsigned long long)fnv1a(in, (size_t)n, FNV_SEED));
    return (*env)->NewStringUTF(env, out);
}

/* ImageUtilNative (called by LightProcessor): I420 -> RGB, BT.601. */
static void yuv_px(const uint8_t *s, int w, int h, int x, int y, int *r, int *g, int *b) {
    int Y = s[y * w + x] - 16, U = s[w * h + (y / 2) * (w / 2) + x / 2] - 128,
        V = s[w * h + (w / 2) * (h / 2) + (y / 2) * (w / 2) + x / 2] - 128;
    if (Y < 0) Y = 0;
    *r = (298 * Y + 409 * V + 128) >> 8; *g = (298 * Y - 100 * U - 208 * V + 128) >> 8; *b = (298 * Y + 516 * U + 128) >> 8;
    *r = *r < 0 ? 0 : *r > 255 ? 255 : *r; *g = *g < 0 ? 0 : *g > 255 ? 255 : *g; *b = *b < 0 ? 0 : *b > 255 ? 255 : *b;
}
static int yuv_ok(JNIEnv *env, jbyteArray a, int w, int h) {
    return a && w > 0 && h > 0 && (*env)->GetArrayLength(env, a) >= w * h + 2 * (w / 2) * (h / 2);
}

JNIEXPORT void JNICALL Java_com_privizo_ai_light_ImageUtilNative_yuv420p2Rgba(JNIEnv *env, jclass c,
        jbyteArray src, jint w, jint h, jbyteArray dst) {
    jbyte *s, *d; int x, y, r, g, b;
    if (!yuv_ok(env, src, w, h) || !dst || (*env)->GetArrayLength(env, dst) < w * h * 4) return;
    s = (*env)->GetByteArrayElements(env, src, NULL); d = (*env)->GetByteArrayElements(env, dst, NULL);
    for (y = 0; y < h; y++) for (x = 0; x < w; x++) {
        uint8_t *q = (uint8_t *)d + (y * w + x) * 4;
        yuv_px((uint8_t *)s, w, h, x, y, &r, &g, &b);
        q[0] = (uint8_t)r; q[1] = (uint8_t)g; q[2] = (uint8_t)b; q[3] = 255;
    }
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT); (*env)->ReleaseByteArrayElements(env, dst, d, 0);
}

JNIEXPORT jintArray JNICALL Java_com_privizo_ai_light_ImageUtilNative_yuv420pToArgb(JNIEnv *env, jclass c,
        jbyteArray src, jint w, jint h) {
    jbyte *s; jint *px; jintArray out; int x, y, r, g, b;
    if (!yuv_ok(env, src, w, h) || !(out = (*env)->NewIntArray(env, w * h))) return NULL;
    s = (*env)->GetByteArrayElements(env, src, NULL); px = (*env)->GetIntArrayElements(env, out, NULL);
    for (y = 0; y < h; y++) for (x = 0; x < w; x++) {
        yuv_px((uint8_t *)s, w, h, x, y, &r, &g, &b);
        px[y * w + x] = (jint)(0xFF000000u | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
    }
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT); (*env)->ReleaseIntArrayElements(env, out, px, 0);
    return out;
}
