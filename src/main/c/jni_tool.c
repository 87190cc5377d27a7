/* The app's native library jni_tool: AESEncrypt.jniencrypt encrypts the given bytes with AES-128/CBC/PKCS#7
 * (the same key and IV as crypto.CryptHelper, so the server side can read it) and returns Base64 text. */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

static const uint8_t KEY[16] = "RcBodyKey#2020!!", IV[16] = "RcBodyIv#0000000";
static uint8_t sbox[256], w[176];
static int ready;

static uint8_t xt(uint8_t x) { return (uint8_t)((x << 1) ^ ((x >> 7) * 0x1b)); }
static uint8_t rotl(uint8_t x, int n) { return (uint8_t)((x << n) | (x >> (8 - n))); }

static void setup(void) {
    uint8_t p = 1, q = 1, rc = 1;
    do { /* p runs over the powers of 3, q over those of its inverse: q = p^-1 */
        p = p ^ xt(p);
        q ^= q << 1; q ^= q << 2; q ^= q << 4; if (q & 0x80) q ^= 0x09;
        sbox[p] = q ^ rotl(q, 1) ^ rotl(q, 2) ^ rotl(q, 3) ^ rotl(q, 4) ^ 0x63;
    } while (p != 1);
    sbox[0] = 0x63;
    memcpy(w, KEY, 16);
    for (int i = 16; i < 176; i += 4) {
        uint8_t t[4] = { w[i - 4], w[i - 3], w[i - 2], w[i - 1] };
        if (i % 16 == 0) {
            uint8_t u = t[0];
            t[0] = sbox[t[1]] ^ rc; t[1] = sbox[t[2]]; t[2] = sbox[t[3]]; t[3] = sbox[u];
            rc = xt(rc);
        }
        for (int j = 0; j < 4; j++) w[i + j] = w[i + j - 16] ^ t[j];
    }
}

static void block(uint8_t *s) {
    uint8_t t[16];
    for (int i = 0; i < 16; i++) s[i] ^= w[i];
    for (int r = 1; r <= 10; r++) {
        for (int i = 0; i < 16; i++) t[i] = sbox[s[(i + 4 * (i % 4)) % 16]];
        for (int c = 0; c < 16 && r < 10; c += 4) {
            uint8_t a[4] = { t[c], t[c + 1], t[c + 2], t[c + 3] }, all = a[0] ^ a[1] ^ a[2] ^ a[3];
            for (int j = 0; j < 4; j++) t[c + j] = a[j] ^ all ^ xt(a[j] ^ a[(j + 1) % 4]);
        }
        for (int i = 0; i < 16; i++) s[i] = t[i] ^ w[16 * r + i];
    }
}

JNIEXPORT jstring JNICALL Java_com_selnedor_rc_core_AESEncrypt_jniencrypt(JNIEnv *env, jobject self, jbyteArray origin) {
    static const char b64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    if (!ready) { setup(); ready = 1; }
    jsize n = (*env)->GetArrayLength(env, origin), len = (n / 16 + 1) * 16;
    uint8_t *buf = malloc(len), prev[16];
    (*env)->GetByteArrayRegion(env, origin, 0, n, (jbyte *) buf);
    memset(buf + n, len - n, len - n);
    memcpy(prev, IV, 16);
    for (int o = 0; o < len; o += 16) {
        for (int i = 0; i < 16; i++) buf[o + i] ^= prev[i];
        block(buf + o);
        memcpy(prev, buf + o, 16);
    }
    char *out = malloc(len / 3 * 4 + 5), *p = out;
    for (int i = 0; i < len; i += 3) {
        uint32_t v = buf[i] << 16 | (i + 1 < len ? buf[i + 1] << 8 : 0) | (i + 2 < len ? buf[i + 2] : 0);
        *p++ = b64[v >> 18]; *p++ = b64[v >> 12 & 63];
        *p++ = i + 1 < len ? b64[v >> 6 & 63] : '='; *p++ = i + 2 < len ? b64[v & 63] : '=';
    }
    *p = 0;
    jstring res = (*env)->NewStringUTF(env, out);
    free(buf); free(out);
    return res;
}
