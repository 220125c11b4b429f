/* Shared helpers for the C stand-ins of the device vendor's native analysis libraries
 * (libnext-lib / libnextlight-lib). Plain textbook signal processing, NOT the real algorithm:
 * moving-average band-pass, adaptive-threshold peak picking, RR-interval statistics, FNV digest. */
#ifndef STUB_DSP_H
#define STUB_DSP_H
#include <math.h>
#include <stdint.h>
#include <string.h>

#define MA_MAX 256
typedef struct { double buf[MA_MAX]; int w, i; long n; double sum; } ma_t;

static inline void ma_init(ma_t *m, int w) {
    memset(m, 0, sizeof *m);
    m->w = w < 1 ? 1 : (w > MA_MAX ? MA_MAX : w);
}
static inline double ma_push(ma_t *m, double x) {            /* mean of the last w samples */
    if (m->n >= m->w) m->sum -= m->buf[m->i];
    m->buf[m->i] = x; m->sum += x; m->i = (m->i + 1) % m->w; m->n++;
    return m->sum / (double)(m->n < m->w ? m->n : m->w);
}
static inline double ma_ago(const ma_t *m, int k) {          /* sample pushed k steps ago */
    if (k >= m->n) k = (int)m->n - 1;
    return m->buf[(m->i - 1 - k + 2 * m->w) % m->w];
}
/* Band-pass: short centred mean minus long mean; output delayed by (w-1)/2 samples. */
static inline double ma_band(ma_t *m, double x, int ws) {
    double lm = ma_push(m, x), s = 0;
    int c = (m->w - 1) / 2, h = ws / 2, k;
    for (k = -h; k <= h; k++) s += ma_ago(m, c + k);
    return s / (2 * h + 1) - lm;
}

/* Peak picker: a region starts when y exceeds frac * (decaying envelope) outside the refractory
 * period; the region's maximum is emitted (parabolic sub-sample refinement) when y falls again.
 * The first `warm` samples (filter fill) are ignored; the next 4 refractory periods only train
 * the envelope. */
typedef struct { double env, decay, frac, cval, cl, cr, prev; long n, last, cidx, warm, refr; int in, needr; } pk_t;

static inline void pk_init(pk_t *p, double fs, double tau_s, double frac, double refr_s, long warm) {
    memset(p, 0, sizeof *p);
    p->decay = exp(-1.0 / (fs * tau_s)); p->frac = frac;
    p->refr = (long)(refr_s * fs); p->warm = warm + 4 * p->refr; p->last = -1000000;
}
static inline double pk_flush(pk_t *p) {                     /* emit an open candidate, if any */
    double den = p->cl - 2 * p->cval + p->cr, off = 0;
    if (!p->in) return -1;
    if (p->needr) p->cr = p->cl;
    if (den < 0) off = 0.5 * (p->cl - p->cr) / den;
    if (off > 0.5) off = 0.5;
    if (off < -0.5) off = -0.5;
    p->in = 0; p->needr = 0; p->last = p->cidx;
    return (double)p->cidx + off;
}
static inline double pk_push(pk_t *p, double y) {            /* returns peak position or -1 */
    long n = p->n++;
    double r = -1;
    p->env = y > p->env ? y : p->env * p->decay;
    if (n < p->warm) { if (n < p->warm - 4 * p->refr) p->env = 0; p->prev = y; return -1; }
    if (p->in) {
        if (y > p->cval) { p->cl = p->prev; p->cval = y; p->cidx = n; p->needr = 1; }
        else if (p->needr) { p->cr = y; p->needr = 0; }
        if (!p->needr && (y < p->frac * p->env || n - p->cidx > p->refr)) r = pk_flush(p);
    } else if (y > 0 && y > p->frac * p->env && n - p->last >= p->refr) {
        p->in = 1; p->cl = p->prev; p->cval = y; p->cidx = n; p->needr = 1;
    }
    p->prev = y;
    return r;
}

/* mean, SDNN and RMSSD of n intervals (same unit as input) */
static inline void rr_stats(const double *rr, int n, double *mean, double *sd, double *rmssd) {
    double s = 0, v = 0, d = 0; int i;
    for (i = 0; i < n; i++) s += rr[i];
    *mean = n ? s / n : 0;
    for (i = 0; i < n; i++) v += (rr[i] - *mean) * (rr[i] - *mean);
    for (i = 1; i < n; i++) d += (rr[i] - rr[i - 1]) * (rr[i] - rr[i - 1]);
    *sd = n > 1 ? sqrt(v / (n - 1)) : 0;
    *rmssd = n > 1 ? sqrt(d / (n - 1)) : 0;
}

static inline uint64_t fnv1a(const void *data, size_t len, uint64_t h) {
    const uint8_t *p = (const uint8_t *)data;
    while (len--) { h ^= *p++; h *= 1099511628211ULL; }
    return h;
}
#define FNV_SEED 14695981039346656037ULL
#endif
