/*
 * Stand-in for the game's native updater library (libupdater.so): unzips a patch and
 * reports through the Java callbacks. Built by tools/build-native.sh.
 *
 * Supports plain zip files (no zip64, no encryption) whose entries are stored (method 0)
 * or deflated (method 8). Error codes passed to onError and returned:
 *   1 = zip cannot be opened/read or is not a zip, 2 = bad entry name,
 *   3 = cannot create/write output, 4 = unsupported compression method, 5 = data or CRC error.
 */
#define _POSIX_C_SOURCE 200809L

#include <errno.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>

#include <jni.h>
#include <zlib.h>

#define CHUNK 16384
#define MAX_PATH_LEN 4096

static const char *const error_messages[] = {
    "ok",
    "cannot open or read zip file",
    "bad entry name",
    "cannot create or write output",
    "unsupported compression method",
    "data or CRC error",
};

static char apk_path[MAX_PATH_LEN];

/* Little-endian readers for zip header fields. */
static unsigned long get16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned long get32(const unsigned char *p)
{
    return p[0] | (p[1] << 8) | ((unsigned long)p[2] << 16) | ((unsigned long)p[3] << 24);
}

/* Calls a void method of the listener; does nothing without a listener or with a pending exception. */
static void callback(JNIEnv *env, jobject listener, const char *name, const char *sig, ...)
{
    if (listener == NULL || (*env)->ExceptionCheck(env))
        return;
    jclass cls = (*env)->GetObjectClass(env, listener);
    jmethodID method = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (method == NULL)
        return;
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, listener, method, args);
    va_end(args);
}

static void report_error(JNIEnv *env, jobject listener, int code)
{
    if (listener == NULL || (*env)->ExceptionCheck(env))
        return;
    jstring msg = (*env)->NewStringUTF(env, error_messages[code]);
    callback(env, listener, "onError", "(ILjava/lang/String;Z)V", (jint)code, msg, JNI_TRUE);
    (*env)->DeleteLocalRef(env, msg);
}

/* mkdir -p: creates path and its parents. */
static int make_dirs(char *path)
{
    if (path[0] == '\0')
        return -1;
    for (char *p = path + 1;; p++) {
        if (*p != '/' && *p != '\0')
            continue;
        char saved = *p;
        *p = '\0';
        int failed = mkdir(path, 0755) != 0 && errno != EEXIST;
        *p = saved;
        if (failed)
            return -1;
        if (saved == '\0')
            return 0;
    }
}

/* Rejects empty or absolute names, names with a NUL byte and names with a ".." segment. */
static int is_safe_name(const char *name, size_t len)
{
    if (len == 0 || strlen(name) != len || name[0] == '/')
        return 0;
    for (const char *seg = name; seg != NULL;) {
        const char *end = strchr(seg, '/');
        size_t seg_len = end ? (size_t)(end - seg) : strlen(seg);
        if (seg_len == 2 && seg[0] == '.' && seg[1] == '.')
            return 0;
        seg = end ? end + 1 : NULL;
    }
    return 1;
}

/* Reads the end-of-central-directory record and loads the central directory into *cd. */
static int read_central_dir(FILE *zf, unsigned char **cd, unsigned long *cd_len, unsigned long *count)
{
    if (fseek(zf, 0, SEEK_END) != 0)
        return 1;
    long size = ftell(zf);
    long tail_len = size < 22 + 65535 ? size : 22 + 65535; /* record + longest comment */
    if (tail_len < 22)
        return 1;
    unsigned char *tail = malloc(tail_len);
    if (tail == NULL || fseek(zf, size - tail_len, SEEK_SET) != 0
            || fread(tail, 1, tail_len, zf) != (size_t)tail_len) {
        free(tail);
        return 1;
    }
    long i = tail_len - 22;
    while (i >= 0 && get32(tail + i) != 0x06054b50)
        i--;
    if (i < 0) {
        free(tail);
        return 1;
    }
    *count = get16(tail + i + 10);
    *cd_len = get32(tail + i + 12);
    unsigned long cd_offset = get32(tail + i + 16);
    free(tail);

    *cd = malloc(*cd_len ? *cd_len : 1);
    if (*cd == NULL || fseek(zf, (long)cd_offset, SEEK_SET) != 0
            || fread(*cd, 1, *cd_len, zf) != *cd_len)
        return 1;
    return 0;
}

/* Writes the data of the entry with central directory record e to path and checks size and CRC. */
static int extract_file(FILE *zf, const unsigned char *e, char *path)
{
    unsigned long method = get16(e + 10), crc = get32(e + 16);
    unsigned long left = get32(e + 20), size = get32(e + 24), header = get32(e + 42);
    if (method != 0 && method != 8)
        return 4;

    unsigned char local[30];
    if (fseek(zf, (long)header, SEEK_SET) != 0 || fread(local, 1, 30, zf) != 30
            || get32(local) != 0x04034b50
            || fseek(zf, (long)(get16(local + 26) + get16(local + 28)), SEEK_CUR) != 0)
        return 1;

    char *slash = strrchr(path, '/');
    *slash = '\0';
    int failed = make_dirs(path);
    *slash = '/';
    FILE *out = failed ? NULL : fopen(path, "wb");
    if (out == NULL)
        return 3;

    z_stream s;
    memset(&s, 0, sizeof s);
    if (method == 8 && inflateInit2(&s, -MAX_WBITS) != Z_OK) {
        fclose(out);
        return 5;
    }
    unsigned char in[CHUNK], buf[CHUNK];
    unsigned long got_crc = crc32(0L, Z_NULL, 0), got_size = 0;
    int code = 0, zret = Z_OK;
    while (code == 0 && left > 0 && zret != Z_STREAM_END) {
        size_t n = left < CHUNK ? left : CHUNK;
        if (fread(in, 1, n, zf) != n) {
            code = 1;
            break;
        }
        left -= n;
        if (method == 0) {
            if (fwrite(in, 1, n, out) != n)
                code = 3;
            got_crc = crc32(got_crc, in, (uInt)n);
            got_size += n;
            continue;
        }
        s.next_in = in;
        s.avail_in = (uInt)n;
        do {
            s.next_out = buf;
            s.avail_out = CHUNK;
            zret = inflate(&s, Z_NO_FLUSH);
            /* Z_BUF_ERROR: this input is used up with the output buffer just filled; read on */
            if (zret != Z_OK && zret != Z_STREAM_END && zret != Z_BUF_ERROR) {
                code = 5;
                break;
            }
            size_t got = CHUNK - s.avail_out;
            if (fwrite(buf, 1, got, out) != got) {
                code = 3;
                break;
            }
            got_crc = crc32(got_crc, buf, (uInt)got);
            got_size += got;
        } while (zret == Z_OK && s.avail_out == 0);
    }
    if (method == 8) {
        if (code == 0 && zret != Z_STREAM_END)
            code = 5;
        inflateEnd(&s);
    }
    if (fclose(out) != 0 && code == 0)
        code = 3;
    if (code == 0 && (got_size != size || got_crc != crc))
        code = 5;
    return code;
}

/* Extracts every entry of the zip at zip_path under out_dir, reporting progress per entry. */
static int unzip_all(JNIEnv *env, jobject listener, const char *zip_path, const char *out_dir)
{
    FILE *zf = fopen(zip_path, "rb");
    if (zf == NULL)
        return 1;
    unsigned char *cd = NULL;
    unsigned long cd_len = 0, count = 0, pos = 0;
    char name[MAX_PATH_LEN], path[MAX_PATH_LEN];
    int code = read_central_dir(zf, &cd, &cd_len, &count);
    if (code == 0 && (snprintf(path, sizeof path, "%s", out_dir) >= (int)sizeof path || make_dirs(path) != 0))
        code = 3;

    for (unsigned long i = 0; code == 0 && i < count; i++) {
        const unsigned char *e = cd + pos;
        if (pos + 46 > cd_len || get32(e) != 0x02014b50 || pos + 46 + get16(e + 28) > cd_len) {
            code = 1;
            break;
        }
        size_t name_len = get16(e + 28);
        pos += 46 + name_len + get16(e + 30) + get16(e + 32);
        if (name_len >= sizeof name) {
            code = 2;
            break;
        }
        memcpy(name, e + 46, name_len);
        name[name_len] = '\0';
        if (!is_safe_name(name, name_len)) {
            code = 2;
            break;
        }
        if (snprintf(path, sizeof path, "%s/%s", out_dir, name) >= (int)sizeof path) {
            code = 3;
            break;
        }
        if (name[name_len - 1] == '/')
            code = make_dirs(path) == 0 ? 0 : 3;
        else
            code = extract_file(zf, e, path);
        if (code == 0)
            callback(env, listener, "onProgress", "(II)V", (jint)(i + 1), (jint)count);
    }
    free(cd);
    fclose(zf);
    return code;
}

/*
 * Unzips zipFilePath into baseApkPath (the "<patchDir>_new" directory). dstPath, targetApkPath
 * and patchPath are not used by this stand-in.
 */
JNIEXPORT jint JNICALL
Java_com_ixriza_sdk_component_updater_internal_Util_unzipAndPatch(
        JNIEnv *env, jclass cls, jstring zipFilePath, jstring dstPath, jstring baseApkPath,
        jstring targetApkPath, jobject patchPath, jobject listener)
{
    (void)cls; (void)dstPath; (void)targetApkPath; (void)patchPath;
    const char *zip = zipFilePath ? (*env)->GetStringUTFChars(env, zipFilePath, NULL) : NULL;
    const char *out = baseApkPath ? (*env)->GetStringUTFChars(env, baseApkPath, NULL) : NULL;

    int code = zip == NULL ? 1 : out == NULL ? 3 : unzip_all(env, listener, zip, out);

    if (zip != NULL)
        (*env)->ReleaseStringUTFChars(env, zipFilePath, zip);
    if (out != NULL)
        (*env)->ReleaseStringUTFChars(env, baseApkPath, out);
    if (code != 0) {
        report_error(env, listener, code);
        return code;
    }
    callback(env, listener, "onSaveManifest", "(Z)V", JNI_FALSE);
    callback(env, listener, "onComplete", "(Z)V", JNI_TRUE);
    return 0;
}

/* Keeps a copy of the path; nothing else reads it. */
JNIEXPORT void JNICALL
Java_com_ixriza_sdk_component_updater_internal_JniHelper_nativeSetApkPath(JNIEnv *env, jclass cls, jstring apk)
{
    (void)cls;
    const char *s = apk ? (*env)->GetStringUTFChars(env, apk, NULL) : NULL;
    if (s == NULL)
        return;
    snprintf(apk_path, sizeof apk_path, "%s", s);
    (*env)->ReleaseStringUTFChars(env, apk, s);
}

/* Does nothing: the stand-in reads no assets. */
JNIEXPORT void JNICALL
Java_com_ixriza_sdk_component_updater_internal_JniHelper_nativeSetContext(
        JNIEnv *env, jclass cls, jobject ctx, jobject assetManager)
{
    (void)env; (void)cls; (void)ctx; (void)assetManager;
}
