/* Stand-in (part of libnext-lib) for the device vendor's native cipher behind com.privizo.NextEncrypt.
 * Not the vendor code: a compact textbook AES-128 (ECB, no padding) block cipher, because the data
 * format needs it. Key: the Java placeholder key (16 zero bytes, NextEncrypt.key) until sign()
 * installs another one. */
#include <jni.h>
#include "stub_dsp.h"

static uint8_t sbox[256], isbox[256], rk[176];
static int ready;

static uint8_t xt(uint8_t a) { return (uint8_t)((a << 1) ^ ((a >> 7) * 0x1b)); }
static uint8_t gmul(uint8_t a, uint8_t b) {
    uint8_t r = 0;
    while (b) { if (b & 1) r ^= a; a = xt(a); b >>= 1; }
    return r;
}
static uint8_t rotl8(uint8_t x, int s) { return (uint8_t)((x << s) | (x >> (8 - s))); }

static void set_key(const uint8_t *k) {
    uint8_t t[4], u, rc = 1; int i, j;
    memcpy(rk, k, 16);
    for (i = 16; i < 176; i += 4) {
        memcpy(t, rk + i - 4, 4);
        if (i % 16 == 0) {
            u = t[0]; t[0] = sbox[t[1]] ^ rc; t[1] = sbox[t[2]]; t[2] = sbox[t[3]]; t[3] = sbox[u];
            rc = xt(rc);
        }
        for (j = 0; j < 4; j++) rk[i + j] = rk[i - 16 + j] ^ t[j];
    }
}
static void init_aes(void) {
    static const uint8_t zero[16];
    int i, j; uint8_t inv;
    if (ready) return;
    for (i = 0; i < 256; i++) {        /* S-box = affine map of the GF(2^8) inverse */
        inv = 0;
        for (j = 1; i && j < 256; j++) if (gmul((uint8_t)i, (uint8_t)j) == 1) { inv = (uint8_t)j; break; }
        sbox[i] = inv ^ rotl8(inv, 1) ^ rotl8(inv, 2) ^ rotl8(inv, 3) ^ rotl8(inv, 4) ^ 0x63;
        isbox[sbox[i]] = (uint8_t)i;
    }
    set_key(zero);
    ready = 1;
}
static void add_rk(uint8_t *s, int r) { int i; for (i = 0; i < 16; i++) s[i] ^= rk[r * 16 + i]; }
static void sub(uint8_t *s, const uint8_t *box) { int i; for (i = 0; i < 16; i++) s[i] = box[s[i]]; }
static void shift(uint8_t *s, int dir) {   /* dir 1: ShiftRows, 3: InvShiftRows */
    uint8_t t[16]; int c, r;
    for (c = 0; c < 4; c++) for (r = 0; r < 4; r++) t[c * 4 + r] = s[((c + dir * r) % 4) * 4 + r];
    memcpy(s, t, 16);
}
static void mix(uint8_t *s, const uint8_t *m) {
    uint8_t a[4]; int c, r;
    for (c = 0; c < 4; c++) {
        memcpy(a, s + c * 4, 4);
        for (r = 0; r < 4; r++)
            s[c * 4 + r] = gmul(a[0], m[(4 - r) % 4]) ^ gmul(a[1], m[(5 - r) % 4]) ^
                           gmul(a[2], m[(6 - r) % 4]) ^ gmul(a[3], m[(7 - r) % 4]);
    }
}
static const uint8_t MIX[4] = {2, 3, 1, 1}, IMIX[4] = {14, 11, 13, 9};

static void aes_block(uint8_t *s, int decrypt) {
    int r;
    if (!decrypt) {
        add_rk(s, 0);
        for (r = 1; r <= 10; r++) { sub(s, sbox); shift(s, 1); if (r < 10) mix(s, MIX); add_rk(s, r); }
    } else {
        add_rk(s, 10);
        for (r = 9; r >= 0; r--) { shift(s, 3); sub(s, isbox); add_rk(s, r); if (r > 0) mix(s, IMIX); }
    }
}

/* Whole 16-byte blocks are processed; a trailing partial block is returned unchanged. */
static jbyteArray aes_crypt(JNIEnv *env, jbyteArray data, int decrypt) {
    jsize n, i; jbyte *b; jbyteArray out;
    if (!data) return (*env)->NewByteArray(env, 0);
    init_aes();
    n = (*env)->GetArrayLength(env, data);
    out = (*env)->NewByteArray(env, n);
    if (!out || n == 0) return out;
    b = (*env)->GetByteArrayElements(env, data, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    b = (*env)->GetByteArrayElements(env, out, NULL);
    for (i = 0; i + 16 <= n; i += 16) aes_block((uint8_t *)b + i, decrypt);
    (*env)->ReleaseByteArrayElements(env, out, b, 0);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_privizo_NextEncrypt_ec(JNIEnv *env, jclass c, jbyteArray d) { return aes_crypt(env, d, 0); }
JNIEXPORT jbyteArray JNICALL Java_com_privizo_NextEncrypt_dc(JNIEnv *env, jclass c, jbyteArray d) { return aes_crypt(env, d, 1); }

/* sign(key): installs the AES key used by ec/dc. Java passes the 16 bytes decoded from a 32-char
 * string; any other length is reduced to 16 bytes by a deterministic FNV-1a digest. */
JNIEXPORT void JNICALL Java_com_privizo_NextEncrypt_sign(JNIEnv *env, jclass c, jbyteArray key) {
    uint8_t k[16]; uint64_t h1, h2; jsize n; jbyte *b;
    if (!key) return;
    init_aes();
    n = (*env)->GetArrayLength(env, key);
    b = (*env)->GetByteArrayElements(env, key, NULL);
    if (n == 16) memcpy(k, b, 16);
    else {
        h1 = fnv1a(b, (size_t)n, FNV_SEED);
        h2 = fnv1a(b, (size_t)n, h1);
        memcpy(k, &h1, 8); memcpy(k + 8, &h2, 8);
    }
    (*env)->ReleaseByteArrayElements(env, key, b, JNI_ABORT);
    set_key(k);
}
