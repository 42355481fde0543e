/*
 * Stand-in for the engine's native system.img access behind com.galtator.core.VMKrnFilesystem
 * (the real engine reads and writes the ROM's filesystem image; it cannot be had here).
 *
 * The stand-in treats system.img as a POSIX ustar archive of the ROM's system tree: a file's data
 * lies unbroken at a 512-byte aligned offset, which is what getInodeByPath reports and what
 * PluginManager reads straight from the image. unpack extracts the archive into the unpack
 * directory given to init; walkDirForInstallPlugin (which copies a directory tree over it),
 * modFile, rmFile and rmDir change that unpacked tree; pack writes the tree back as the image.
 */
#ifndef _XOPEN_SOURCE
#define _XOPEN_SOURCE 700
#endif
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <limits.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <unistd.h>

#ifndef PATH_MAX
#define PATH_MAX 4096
#endif

#define BLOCK 512

typedef struct {
    char image[PATH_MAX];
    char unpack[PATH_MAX];
} krnfs_t;

static krnfs_t *get_fs(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    return (krnfs_t *) (intptr_t) (*env)->GetLongField(env, thiz, fid);
}

static void set_fs(JNIEnv *env, jobject thiz, krnfs_t *fs) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "handle", "J");
    (*env)->SetLongField(env, thiz, fid, (jlong) (intptr_t) fs);
}

/* Copies a Java string into out; 0 when it does not fit. */
static int get_str(JNIEnv *env, jstring s, char *out, size_t len) {
    if (s == NULL) {
        return 0;
    }
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    int ok = strlen(c) < len;
    if (ok) {
        strcpy(out, c);
    }
    (*env)->ReleaseStringUTFChars(env, s, c);
    return ok;
}

/* base + "/" + rel, with the leading slashes of rel dropped (paths are image-absolute). */
static int join(char *out, const char *base, const char *rel) {
    while (*rel == '/') {
        rel++;
    }
    return snprintf(out, PATH_MAX, "%s/%s", base, rel) < PATH_MAX;
}

static int mkdirs(const char *path) {
    char tmp[PATH_MAX];
    size_t len = strlen(path);
    if (len == 0 || len >= sizeof(tmp)) {
        return len == 0;
    }
    strcpy(tmp, path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            if (mkdir(tmp, 0755) != 0 && errno != EEXIST) {
                return 0;
            }
            *p = '/';
        }
    }
    return mkdir(tmp, 0755) == 0 || errno == EEXIST;
}

static int mkparent(const char *path) {
    char tmp[PATH_MAX];
    strcpy(tmp, path);
    char *slash = strrchr(tmp, '/');
    if (slash == NULL || slash == tmp) {
        return 1;
    }
    *slash = 0;
    return mkdirs(tmp);
}

static int copy_file(const char *src, const char *dst) {
    FILE *in = fopen(src, "rb");
    if (in == NULL) {
        return 0;
    }
    if (!mkparent(dst)) {
        fclose(in);
        return 0;
    }
    FILE *out = fopen(dst, "wb");
    if (out == NULL) {
        fclose(in);
        return 0;
    }
    char buf[8192];
    size_t n;
    int ok = 1;
    while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
        if (fwrite(buf, 1, n, out) != n) {
            ok = 0;
            break;
        }
    }
    ok = ok && !ferror(in);
    fclose(in);
    if (fclose(out) != 0) {
        ok = 0;
    }
    struct stat st;
    if (ok && stat(src, &st) == 0) {
        chmod(dst, st.st_mode & 07777);
    }
    return ok;
}

static uint64_t octal(const char *field, size_t len) {
    uint64_t v = 0;
    for (size_t i = 0; i < len && field[i]; i++) {
        if (field[i] >= '0' && field[i] <= '7') {
            v = v * 8 + (uint64_t) (field[i] - '0');
        }
    }
    return v;
}

static int zero_block(const unsigned char *h) {
    for (int i = 0; i < BLOCK; i++) {
        if (h[i]) {
            return 0;
        }
    }
    return 1;
}

/* The entry's full name ("prefix/name"), without a trailing slash. */
static void entry_name(const unsigned char *h, char *out) {
    char name[101], prefix[156];
    memcpy(name, h, 100);
    name[100] = 0;
    memcpy(prefix, h + 345, 155);
    prefix[155] = 0;
    if (prefix[0]) {
        snprintf(out, PATH_MAX, "%s/%s", prefix, name);
    } else {
        snprintf(out, PATH_MAX, "%s", name);
    }
    size_t len = strlen(out);
    while (len > 0 && out[len - 1] == '/') {
        out[--len] = 0;
    }
}

/*
 * Walks the archive's headers. For each entry calls fn with the header, its name and the offset
 * of its data; fn returns 1 to go on, 0 to stop with success, -1 to stop with failure.
 */
typedef int (*entry_fn)(FILE *img, const unsigned char *h, const char *name, long data_off, uint64_t size, void *arg);

static int walk_image(const char *image, entry_fn fn, void *arg) {
    FILE *img = fopen(image, "rb");
    if (img == NULL) {
        return 0;
    }
    unsigned char h[BLOCK];
    char name[PATH_MAX];
    int result = 1;
    while (fread(h, 1, BLOCK, img) == BLOCK && !zero_block(h)) {
        uint64_t size = octal((const char *) h + 124, 12);
        long data_off = ftell(img);
        entry_name(h, name);
        int r = fn(img, h, name, data_off, size, arg);
        if (r <= 0) {
            result = r == 0;
            break;
        }
        if (fseek(img, data_off + (long) ((size + BLOCK - 1) / BLOCK * BLOCK), SEEK_SET) != 0) {
            result = 0;
            break;
        }
    }
    fclose(img);
    return result;
}

static int unpack_entry(FILE *img, const unsigned char *h, const char *name, long data_off, uint64_t size, void *arg) {
    const krnfs_t *fs = arg;
    char path[PATH_MAX];
    (void) data_off;
    if (name[0] == 0) {
        return 1;
    }
    if (strstr(name, "..") != NULL || !join(path, fs->unpack, name)) {
        return -1;
    }
    char type = (char) h[156];
    mode_t mode = (mode_t) octal((const char *) h + 100, 8) & 07777;
    if (type == '5') {
        return mkdirs(path) ? 1 : -1;
    }
    if (type != '0' && type != 0) {
        return 1;
    }
    if (!mkparent(path)) {
        return -1;
    }
    FILE *out = fopen(path, "wb");
    if (out == NULL) {
        return -1;
    }
    char buf[8192];
    uint64_t left = size;
    while (left > 0) {
        size_t want = left < sizeof(buf) ? (size_t) left : sizeof(buf);
        if (fread(buf, 1, want, img) != want || fwrite(buf, 1, want, out) != want) {
            fclose(out);
            return -1;
        }
        left -= want;
    }
    if (fclose(out) != 0) {
        return -1;
    }
    if (mode) {
        chmod(path, mode);
    }
    return 1;
}

typedef struct {
    const char *wanted;
    long offset;
    uint64_t size;
    uint32_t mode;
    int found;
} lookup_t;

static int lookup_entry(FILE *img, const unsigned char *h, const char *name, long data_off, uint64_t size, void *arg) {
    lookup_t *l = arg;
    (void) img;
    if (strcmp(name, l->wanted) == 0) {
        l->offset = data_off;
        l->size = size;
        l->mode = (uint32_t) octal((const char *) h + 100, 8);
        l->found = 1;
        return 0;
    }
    return 1;
}

static int write_header(FILE *out, const char *name, const struct stat *st, int dir) {
    unsigned char h[BLOCK];
    memset(h, 0, sizeof(h));
    size_t len = strlen(name);
    if (len <= 100) {
        memcpy(h, name, len);
    } else {
        /* split at a slash so that the name part fits in 100 and the prefix in 155 */
        const char *split = NULL;
        for (const char *p = name + len - 1; p > name; p--) {
            if (*p == '/' && (size_t) (name + len - p - 1) <= 100) {
                split = p;
            }
        }
        if (split == NULL || (size_t) (split - name) > 155) {
            return 0;
        }
        memcpy(h + 345, name, (size_t) (split - name));
        memcpy(h, split + 1, len - (size_t) (split - name) - 1);
    }
    snprintf((char *) h + 100, 8, "%07o", (unsigned) (st->st_mode & 07777));
    snprintf((char *) h + 108, 8, "%07o", 0u);
    snprintf((char *) h + 116, 8, "%07o", 0u);
    snprintf((char *) h + 124, 12, "%011llo", dir ? 0ULL : (unsigned long long) st->st_size);
    snprintf((char *) h + 136, 12, "%011llo", (unsigned long long) st->st_mtime);
    h[156] = dir ? '5' : '0';
    memcpy(h + 257, "ustar", 6);
    memcpy(h + 263, "00", 2);
    memset(h + 148, ' ', 8);
    unsigned sum = 0;
    for (int i = 0; i < BLOCK; i++) {
        sum += h[i];
    }
    snprintf((char *) h + 148, 8, "%06o", sum);
    h[155] = ' ';
    return fwrite(h, 1, BLOCK, out) == BLOCK;
}

/* Writes the tree under base/rel (rel "" for the root) into out. */
static int pack_dir(FILE *out, const char *base, const char *rel) {
    char dirpath[PATH_MAX];
    if (rel[0] ? !join(dirpath, base, rel) : snprintf(dirpath, PATH_MAX, "%s", base) >= PATH_MAX) {
        return 0;
    }
    DIR *d = opendir(dirpath);
    if (d == NULL) {
        return 0;
    }
    struct dirent *e;
    int ok = 1;
    while (ok && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        char name[PATH_MAX], path[PATH_MAX];
        if (snprintf(name, PATH_MAX, rel[0] ? "%s/%s" : "%s%s", rel, e->d_name) >= PATH_MAX || !join(path, base, name)) {
            ok = 0;
            break;
        }
        struct stat st;
        if (lstat(path, &st) != 0) {
            ok = 0;
        } else if (S_ISDIR(st.st_mode)) {
            ok = write_header(out, name, &st, 1) && pack_dir(out, base, name);
        } else if (S_ISREG(st.st_mode)) {
            ok = write_header(out, name, &st, 0);
            FILE *in = ok ? fopen(path, "rb") : NULL;
            if (in == NULL) {
                ok = 0;
                break;
            }
            char buf[8192];
            size_t n;
            off_t total = 0;
            while ((n = fread(buf, 1, sizeof(buf), in)) > 0) {
                if (fwrite(buf, 1, n, out) != n) {
                    ok = 0;
                    break;
                }
                total += (off_t) n;
            }
            fclose(in);
            if (total != st.st_size) {
                ok = 0;
            }
            static const char zeros[BLOCK];
            size_t pad = (size_t) ((BLOCK - total % BLOCK) % BLOCK);
            if (ok && pad && fwrite(zeros, 1, pad, out) != pad) {
                ok = 0;
            }
        }
    }
    closedir(d);
    return ok;
}

/*
 * Copies every directory and file under src into dst. The directory skip (the unpack directory,
 * which PluginManager keeps inside the extracted package) is left out.
 */
static int copy_tree(const char *src, const char *dst, const struct stat *skip) {
    DIR *d = opendir(src);
    if (d == NULL) {
        return 0;
    }
    if (!mkdirs(dst)) {
        closedir(d);
        return 0;
    }
    struct dirent *e;
    int ok = 1;
    while (ok && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) {
            continue;
        }
        char s[PATH_MAX], t[PATH_MAX];
        if (!join(s, src, e->d_name) || !join(t, dst, e->d_name)) {
            ok = 0;
            break;
        }
        struct stat st;
        if (lstat(s, &st) != 0) {
            ok = 0;
        } else if (S_ISDIR(st.st_mode)) {
            if (st.st_dev == skip->st_dev && st.st_ino == skip->st_ino) {
                continue;
            }
            ok = copy_tree(s, t, skip);
        } else if (S_ISREG(st.st_mode)) {
            ok = copy_file(s, t);
        }
    }
    closedir(d);
    return ok;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_init(JNIEnv *env, jobject thiz, jstring image, jstring unpack, jint flags) {
    krnfs_t *fs = calloc(1, sizeof(krnfs_t));
    (void) flags;
    struct stat st;
    if (fs == NULL || !get_str(env, image, fs->image, sizeof(fs->image))
            || !get_str(env, unpack, fs->unpack, sizeof(fs->unpack))
            || stat(fs->image, &st) != 0 || !S_ISREG(st.st_mode)) {
        free(fs);
        return JNI_FALSE;
    }
    free(get_fs(env, thiz));
    set_fs(env, thiz, fs);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_unpack(JNIEnv *env, jobject thiz) {
    krnfs_t *fs = get_fs(env, thiz);
    return fs != NULL && mkdirs(fs->unpack) && walk_image(fs->image, unpack_entry, fs) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_pack(JNIEnv *env, jobject thiz) {
    krnfs_t *fs = get_fs(env, thiz);
    if (fs == NULL) {
        return JNI_FALSE;
    }
    char tmp[PATH_MAX];
    if (snprintf(tmp, PATH_MAX, "%s.packing", fs->image) >= PATH_MAX) {
        return JNI_FALSE;
    }
    FILE *out = fopen(tmp, "wb");
    if (out == NULL) {
        return JNI_FALSE;
    }
    static const char end[BLOCK * 2];
    int ok = pack_dir(out, fs->unpack, "") && fwrite(end, 1, sizeof(end), out) == sizeof(end);
    if (fclose(out) != 0) {
        ok = 0;
    }
    if (!ok || rename(tmp, fs->image) != 0) {
        unlink(tmp);
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_galtator_core_VMKrnFilesystem_close(JNIEnv *env, jobject thiz) {
    free(get_fs(env, thiz));
    set_fs(env, thiz, NULL);
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_getInodeByPath(JNIEnv *env, jobject thiz, jstring path, jbyteArray buffer) {
    krnfs_t *fs = get_fs(env, thiz);
    char wanted[PATH_MAX];
    if (fs == NULL || buffer == NULL || (*env)->GetArrayLength(env, buffer) < 16 || !get_str(env, path, wanted, sizeof(wanted))) {
        return JNI_FALSE;
    }
    const char *w = wanted;
    while (*w == '/') {
        w++;
    }
    lookup_t l = {w, 0, 0, 0, 0};
    if (!walk_image(fs->image, lookup_entry, &l) || !l.found) {
        return JNI_FALSE;
    }
    unsigned char out[16];
    uint64_t off = (uint64_t) l.offset;
    uint32_t size = (uint32_t) l.size;
    for (int i = 0; i < 8; i++) {
        out[i] = (unsigned char) (off >> (8 * i));
    }
    for (int i = 0; i < 4; i++) {
        out[8 + i] = (unsigned char) (size >> (8 * i));
        out[12 + i] = (unsigned char) (l.mode >> (8 * i));
    }
    (*env)->SetByteArrayRegion(env, buffer, 0, 16, (const jbyte *) out);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_walkDirForInstallPlugin(JNIEnv *env, jobject thiz, jstring dir) {
    krnfs_t *fs = get_fs(env, thiz);
    char src[PATH_MAX];
    if (fs == NULL || !get_str(env, dir, src, sizeof(src))) {
        return JNI_FALSE;
    }
    struct stat skip;
    if (!mkdirs(fs->unpack) || stat(fs->unpack, &skip) != 0) {
        return JNI_FALSE;
    }
    return copy_tree(src, fs->unpack, &skip) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_modFile(JNIEnv *env, jobject thiz, jstring src, jstring path, jstring mode) {
    krnfs_t *fs = get_fs(env, thiz);
    char s[PATH_MAX], p[PATH_MAX], t[PATH_MAX];
    (void) mode;
    if (fs == NULL || !get_str(env, src, s, sizeof(s)) || !get_str(env, path, p, sizeof(p)) || !join(t, fs->unpack, p)) {
        return JNI_FALSE;
    }
    return copy_file(s, t) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_rmFile(JNIEnv *env, jobject thiz, jstring path) {
    krnfs_t *fs = get_fs(env, thiz);
    char p[PATH_MAX], t[PATH_MAX];
    if (fs == NULL || !get_str(env, path, p, sizeof(p)) || !join(t, fs->unpack, p)) {
        return JNI_FALSE;
    }
    return unlink(t) == 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_galtator_core_VMKrnFilesystem_rmDir(JNIEnv *env, jobject thiz, jstring path) {
    krnfs_t *fs = get_fs(env, thiz);
    char p[PATH_MAX], t[PATH_MAX];
    if (fs == NULL || !get_str(env, path, p, sizeof(p)) || !join(t, fs->unpack, p)) {
        return JNI_FALSE;
    }
    return rmdir(t) == 0 ? JNI_TRUE : JNI_FALSE;
}
