/* Stand-in (part of libnext-lib) for the device vendor's native ECG analysis behind
 * com.privizo.ai.ecg.ECGAi. NOT the real algorithm: 5-point smoothing filter, R-peak detection
 * on a moving-average band-pass with an adaptive threshold, heart rate from the mean of the last
 * 8 RR intervals, lead-off events from the per-point drop-out flags.
 * Sample rate ECG_FS: 125 Hz, as the Java draws and times it (ECGWaveView fs 125, 7 points per 56 ms). */
#include <jni.h>
#include <stdlib.h>
#include "stub_dsp.h"

#define ECG_FS 125.0

typedef struct {
    int filter; ma_t smooth, band; pk_t pk;
    long n, off_start, last_r;   /* samples seen, lead-off start (-1 = on), last R index */
    double rr[8]; int nrr, rri;
} ecg_t;

static int hr_of(const ecg_t *e) {
    double s = 0; int i;
    for (i = 0; i < e->nrr; i++) s += e->rr[i];
    return e->nrr ? (int)lround(60.0 * ECG_FS * e->nrr / s) : 0;
}

/* EventInfo for a lead-off episode: type/flag 1, offsets in samples, count = samples lost. */
static void notify_event(JNIEnv *env, jobject thiz, ecg_t *e, int begin) {
    jclass ic = (*env)->FindClass(env, "com/privizo/ai/ecg/EventInfo");
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz),
        begin ? "notifyEventBegin" : "notifyEventEnd", "(Lcom/privizo/ai/ecg/EventInfo;)V");
    jobject o;
    if (!ic || !m) { (*env)->ExceptionClear(env); return; }
    o = (*env)->NewObject(env, ic, (*env)->GetMethodID(env, ic, "<init>", "()V"));
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, ic, "initOffset", "I"), (jint)e->off_start);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, ic, "termOffset", "I"), begin ? 0 : (jint)e->n);
    (*env)->SetByteField(env, o, (*env)->GetFieldID(env, ic, "flag", "B"), 1);
    (*env)->SetByteField(env, o, (*env)->GetFieldID(env, ic, "type", "B"), 1);
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, ic, "count", "I"), begin ? 0 : (jint)(e->n - e->off_start));
    (*env)->SetShortField(env, o, (*env)->GetFieldID(env, ic, "avgHR", "S"), (jshort)hr_of(e));
    (*env)->CallVoidMethod(env, thiz, m, o);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
}

JNIEXPORT jlong JNICALL Java_com_privizo_ai_ecg_ECGAi_initEcgAi(JNIEnv *env, jobject thiz, jobject param) {
    ecg_t *e = calloc(1, sizeof *e);
    double sens = 0.5;
    if (!e) return 0;
    e->filter = 1;
    if (param) {
        jclass pc = (*env)->GetObjectClass(env, param);
        e->filter = (*env)->GetBooleanField(env, param, (*env)->GetFieldID(env, pc, "enableFilter", "Z"));
        sens = (*env)->GetFloatField(env, param, (*env)->GetFieldID(env, pc, "sensitivity", "F"));
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); e->filter = 1; sens = 0.5; }
    }
    if (!(sens >= 0.2 && sens <= 0.9)) sens = sens < 0.2 ? 0.2 : (sens > 0.9 ? 0.9 : 0.5);
    ma_init(&e->smooth, 5);
    ma_init(&e->band, 61);                     /* ~0.49 s baseline window */
    pk_init(&e->pk, ECG_FS, 2.0, sens, 0.25, 61);
    e->off_start = -1; e->last_r = -1;
    return (jlong)(intptr_t)e;
}

JNIEXPORT void JNICALL Java_com_privizo_ai_ecg_ECGAi_term(JNIEnv *env, jobject thiz, jlong h) {
    free((void *)(intptr_t)h);
}

JNIEXPORT jint JNICALL Java_com_privizo_ai_ecg_ECGAi_getHR(JNIEnv *env, jobject thiz, jlong h) {
    return h ? hr_of((ecg_t *)(intptr_t)h) : 0;
}

/* flag: bit i = drop-out of point i (as EcgPoints.getFlagsByte packs it); bFlag -> highFlag. */
JNIEXPORT jobject JNICALL Java_com_privizo_ai_ecg_ECGAi_addPointNative(JNIEnv *env, jobject thiz,
        jlong h, jbyte flag, jboolean bFlag, jshortArray points) {
    ecg_t *e = (ecg_t *)(intptr_t)h;
    jclass pc = (*env)->FindClass(env, "com/privizo/ai/ecg/EcgPoints");
    jsize n, i; jshort *in; jshortArray vals; jbyteArray flags; jobject res; jbyte *fl; jshort *out;
    double y, pos; long r;
    if (!e || !points || !pc) return NULL;
    n = (*env)->GetArrayLength(env, points);
    vals = (*env)->NewShortArray(env, n);
    flags = (*env)->NewByteArray(env, n);
    in = malloc(sizeof(jshort) * (n ? n : 1)); out = malloc(sizeof(jshort) * (n ? n : 1)); fl = malloc(n ? n : 1);
    (*env)->GetShortArrayRegion(env, points, 0, n, in);
    for (i = 0; i < n; i++, e->n++) {
        fl[i] = (jbyte)(i < 8 ? ((flag >> i) & 1) : 0);
        y = ma_push(&e->smooth, in[i]);
        out[i] = e->filter ? (jshort)lround(y) : in[i];
        if (fl[i] && e->off_start < 0) { e->off_start = e->n; notify_event(env, thiz, e, 1); }
        if (!fl[i] && e->off_start >= 0) { notify_event(env, thiz, e, 0); e->off_start = -1; e->last_r = -1; }
        pos = pk_push(&e->pk, fl[i] ? 0 : fabs(ma_band(&e->band, in[i], 5)));
        if (pos < 0 || e->off_start >= 0) continue;
        r = lround(pos) - 30;                  /* band-pass delay */
        if (e->last_r >= 0 && r - e->last_r >= 0.3 * ECG_FS && r - e->last_r <= 2.0 * ECG_FS) {
            e->rr[e->rri] = (double)(r - e->last_r);
            e->rri = (e->rri + 1) % 8;
            if (e->nrr < 8) e->nrr++;
        }
        e->last_r = r;
    }
    (*env)->SetShortArrayRegion(env, vals, 0, n, out);
    (*env)->SetByteArrayRegion(env, flags, 0, n, fl);
    free(in); free(out); free(fl);
    res = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "()V"));
    (*env)->SetBooleanField(env, res, (*env)->GetFieldID(env, pc, "highFlag", "Z"), bFlag);
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, pc, "flags", "[B"), flags);
    (*env)->SetObjectField(env, res, (*env)->GetFieldID(env, pc, "values", "[S"), vals);
    return res;
}

/* filterECG: rawdata = 2-byte big-endian points (bit15 drop-out, bit14 flag, 14-bit value),
 * interleaved by oldChannel channels. Each channel gets a centred 5-point moving average; the
 * output is interleaved by newChannel channels (channels missing in the input become 0). */
JNIEXPORT jbyteArray JNICALL Java_com_privizo_ai_ecg_ECGAi_filterECG(JNIEnv *env, jclass cls,
        jbyteArray raw, jshort newCh, jshort oldCh, jbyte leadType) {
    jsize len = (*env)->GetArrayLength(env, raw);
    int oc = oldCh > 0 ? oldCh : 1, nc = newCh > 0 ? newCh : oc, frames, f, c, k, cnt, v;
    uint8_t *in = malloc(len ? len : 1), *out; long s;
    jbyteArray res;
    frames = (int)(len / 2 / oc);
    out = calloc((size_t)frames * nc * 2 + 1, 1);
    (*env)->GetByteArrayRegion(env, raw, 0, len, (jbyte *)in);
    for (f = 0; f < frames; f++)
        for (c = 0; c < nc && c < oc; c++) {
            uint8_t *p = in + (f * oc + c) * 2, *q = out + (f * nc + c) * 2;
            for (s = 0, cnt = 0, k = f - 2; k <= f + 2; k++)
                if (k >= 0 && k < frames) { uint8_t *t = in + (k * oc + c) * 2; s += ((t[0] & 0x3F) << 8) | t[1]; cnt++; }
            v = (int)((s + cnt / 2) / cnt);
            q[0] = (uint8_t)((p[0] & 0xC0) | ((v >> 8) & 0x3F)); q[1] = (uint8_t)v;
        }
    res = (*env)->NewByteArray(env, frames * nc * 2);
    (*env)->SetByteArrayRegion(env, res, 0, frames * nc * 2, (jbyte *)out);
    free(in); free(out);
    return res;
}
