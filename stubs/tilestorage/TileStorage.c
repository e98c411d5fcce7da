/*
 * TileStorage: a stand-in for the native tile store that TileManager loads, written for this
 * project because the real library cannot be had. It does the work plainly with files under the
 * root given to init0, which init0 creates (the cpkPath overloads of getTile0/addTile0 use
 * cpkPath as the root instead):
 *   tile/X_Y_LAYER_ID              plain tiles
 *   citytile/X_Y_LAYER_CITY_LAYERID  tiles added by city id and layer id (written only)
 *   v0/X_Y_LAYER_ID                V0 tiles: int64 expire time (ms), int32 params length,
 *                                  the params bytes, then the data
 *   fixed/ID                       fixed tiles
 *   extra/KEY                      extra data; the key is the file name
 *   citypaths                      city file paths, one a line; a path's offset is the byte
 *                                  offset of its line
 *   cityname/CITYID                the city file path given to setCityFileName0
 * Numbers in files are in host byte order.
 *
 * City package: int32 header {magic "CPK1", adminCode, centerX, centerY, expectLayer,
 * layerStart, layerCount, tileCount, nameLen, versionLen}, the name bytes, the version bytes,
 * tileCount entries of int32 {x, y, layer, id, offset, length} (offset from the file start),
 * then the tile data. A file is a package if all of this reads and every tile lies in the file.
 *
 * Meanings chosen:
 * - pack0(cpkPath, sourcePath, targetPath) writes the package targetPath from every plain tile
 *   under the root sourcePath (as addTile0(sourcePath, ...) stores them). cpkPath is a text file
 *   with the header: the name on line 1, the version on line 2, then
 *   "adminCode centerX centerY expectLayer". The layers run from the lowest to the highest
 *   layer packed. A stopped pack deletes targetPath.
 * - unPack0(cpkPath, targetPath) stores the package's tiles as V0 tiles under the init0 root,
 *   keyed (x, y, layer, id), with no params and an expire time that never passes (INT64_MAX).
 *   targetPath is not used (MapResourceServer passes the package itself there).
 * - Progress is (done, total) after each tile or file; a false return stops the run, which then
 *   returns false, keeping the work done so far.
 * - addCity0 writes cityBuffer as the file cityFilePath and returns its path offset.
 * - In the city file lookups z is the tile's layer and l its id (TileManager's tryPostfix);
 *   tryoutTileFromCityFile0 returns the tile's length. getCityBoundFromCityFile0 spans the tiles
 *   with startLayer <= layer <= endLayer. getLayerStartAndCountFromCityFile0 gives
 *   offset = first layer, length = layer count.
 * - The cache summary counts V0 tiles and their data bytes; garbage is expire time < now.
 * - setLogger0 logs the name of each later native call at priority 3 (DEBUG), tag
 *   "TileStorage"; null stops logging. clearFileHandleCache0 has no handles and returns true.
 * Failures, and calls that need the init0 root before it is set, return false, -1 or null.
 */
#include <jni.h>
#include <dirent.h>
#include <limits.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define TM(n) Java_com_evrovan_map_mobile_storage_TileManager_##n
#define CLS "com/evrovan/map/mobile/storage/"

typedef struct { char magic[4]; int32_t admin, cx, cy, expect, layerStart, layerCount, count, nameLen, verLen; } Head;
typedef struct { int32_t x, y, z, l, off, len; } Entry;
typedef struct { Head h; char *name, *ver; Entry *e; } Pkg;

static char root[PATH_MAX];
static jobject logger;

static void logcall(JNIEnv *env, const char *name) {
    if (logger) {
        jclass c = (*env)->GetObjectClass(env, logger);
        jmethodID m = (*env)->GetMethodID(env, c, "log", "(ILjava/lang/String;Ljava/lang/String;)V");
        (*env)->CallVoidMethod(env, logger, m, 3, (*env)->NewStringUTF(env, "TileStorage"),
                               (*env)->NewStringUTF(env, name));
    }
}

static char *cstr(JNIEnv *env, jstring s, char *buf) {
    const char *u;
    if (!s) return NULL;
    u = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, PATH_MAX, "%s", u);
    (*env)->ReleaseStringUTFChars(env, s, u);
    return buf;
}

/* base + "/" + fmt, or NULL when there is no base */
static char *at(char *buf, const char *base, const char *fmt, ...) {
    va_list ap;
    int n;
    if (!base || !*base) return NULL;
    n = snprintf(buf, PATH_MAX, "%s/", base);
    va_start(ap, fmt);
    vsnprintf(buf + n, PATH_MAX - n, fmt, ap);
    va_end(ap);
    return buf;
}

static FILE *openf(const char *path, const char *mode) {
    return path ? fopen(path, mode) : NULL;
}

static void mkparents(const char *path) {
    char b[PATH_MAX], *p;
    snprintf(b, sizeof b, "%s", path);
    for (p = b + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(b, 0755); *p = '/'; }
    }
}

static int writefile(const char *path, const void *h, long hn, const void *a, long an, const void *b, long bn) {
    FILE *f;
    int ok;
    if (!path) return 0;
    mkparents(path);
    if (!(f = fopen(path, "wb"))) return 0;
    ok = fwrite(h, 1, hn, f) == (size_t)hn && fwrite(a, 1, an, f) == (size_t)an && fwrite(b, 1, bn, f) == (size_t)bn;
    return (fclose(f) == 0) && ok;
}

static char *slurp(const char *path, long *len) {
    FILE *f = openf(path, "rb");
    char *b = NULL;
    if (f && fseek(f, 0, SEEK_END) == 0 && (*len = ftell(f)) >= 0 && (b = malloc(*len + 1))) {
        rewind(f);
        if (fread(b, 1, *len, f) != (size_t)*len) { free(b); b = NULL; }
    }
    if (f) fclose(f);
    return b;
}

static jbyteArray jbytes(JNIEnv *env, const char *b, long n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *)b);
    return a;
}

static jbyteArray getfile(JNIEnv *env, const char *path) {
    long n;
    char *b = slurp(path, &n);
    jbyteArray a = b ? jbytes(env, b, n) : NULL;
    free(b);
    return a;
}

/* writes h, then the arrays a and b (null arrays write nothing) */
static jboolean putarrs(JNIEnv *env, const char *path, const void *h, long hn, jbyteArray a, jbyteArray b) {
    jsize an = a ? (*env)->GetArrayLength(env, a) : 0, bn = b ? (*env)->GetArrayLength(env, b) : 0;
    jbyte *ap = a ? (*env)->GetByteArrayElements(env, a, NULL) : NULL;
    jbyte *bp = b ? (*env)->GetByteArrayElements(env, b, NULL) : NULL;
    int ok = writefile(path, h, hn, ap, an, bp, bn);
    if (ap) (*env)->ReleaseByteArrayElements(env, a, ap, JNI_ABORT);
    if (bp) (*env)->ReleaseByteArrayElements(env, b, bp, JNI_ABORT);
    return ok;
}

static int progress(JNIEnv *env, jobject l, long cur, long total) {
    jclass c;
    jboolean go;
    if (!l) return 1;
    c = (*env)->GetObjectClass(env, l);
    go = (*env)->CallBooleanMethod(env, l, (*env)->GetMethodID(env, c, "setProgress", "(JJ)Z"), (jlong)cur, (jlong)total);
    (*env)->DeleteLocalRef(env, c);
    return go;
}

/* a new cls object, then n (setter name, int value) pairs */
static jobject make(JNIEnv *env, const char *cls, int n, ...) {
    jclass c = (*env)->FindClass(env, cls);
    jobject o = (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "()V"));
    va_list ap;
    va_start(ap, n);
    while (n--) {
        const char *m = va_arg(ap, const char *);
        int v = va_arg(ap, int);
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, c, m, "(I)V"), v);
    }
    va_end(ap);
    return o;
}

static int64_t nowms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (int64_t)tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

static void freepkg(Pkg *p) {
    free(p->name); free(p->ver); free(p->e);
    p->name = p->ver = NULL;
    p->e = NULL;
}

static int readpkg(const char *path, Pkg *p) {
    FILE *f = openf(path, "rb");
    long size = 0;
    int i, ok;
    memset(p, 0, sizeof *p);
    ok = f && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0 && fseek(f, 0, SEEK_SET) == 0
        && fread(&p->h, sizeof p->h, 1, f) == 1 && !memcmp(p->h.magic, "CPK1", 4)
        && p->h.nameLen >= 0 && p->h.verLen >= 0 && p->h.count >= 0
        && p->h.nameLen + p->h.verLen + p->h.count * (long)sizeof(Entry) <= size
        && (p->name = calloc(p->h.nameLen + 1, 1)) && (p->ver = calloc(p->h.verLen + 1, 1))
        && (p->e = calloc(p->h.count + 1, sizeof(Entry)))
        && fread(p->name, 1, p->h.nameLen, f) == (size_t)p->h.nameLen
        && fread(p->ver, 1, p->h.verLen, f) == (size_t)p->h.verLen
        && fread(p->e, sizeof(Entry), p->h.count, f) == (size_t)p->h.count;
    for (i = 0; ok && i < p->h.count; i++) {
        ok = p->e[i].off >= 0 && p->e[i].len >= 0 && (long)p->e[i].off + p->e[i].len <= size;
    }
    if (f) fclose(f);
    if (!ok) freepkg(p);
    return ok;
}

static int pkgarg(JNIEnv *env, const char *fn, jstring s, Pkg *p) {
    char b[PATH_MAX];
    logcall(env, fn);
    return readpkg(cstr(env, s, b), p);
}

static Entry *find(Pkg *p, int x, int y, int z, int l) {
    int i;
    for (i = 0; i < p->h.count; i++) {
        if (p->e[i].x == x && p->e[i].y == y && p->e[i].z == z && p->e[i].l == l) return &p->e[i];
    }
    return NULL;
}

/* byte offset of path's line in the list, appending it when create is set; -1 if absent */
static int pathoffset(const char *list, const char *path, int create) {
    FILE *f = path ? openf(list, create ? "a+" : "r") : NULL;
    char line[PATH_MAX + 2];
    long off = 0, r = -1;
    if (!f) return -1;
    while (fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0;
        if (!strcmp(line, path)) { r = off; break; }
        off = ftell(f);
    }
    if (r < 0 && create) {
        fseek(f, 0, SEEK_END);
        r = ftell(f);
        fprintf(f, "%s\n", path);
    }
    return (fclose(f) == 0) ? r : -1;
}

/* walks the V0 tiles: mode 0 sums into s {count, size, garbage count, garbage size},
   mode 1 drops expired ones, mode 2 drops all */
static int sweep(JNIEnv *env, jobject l, int mode, int s[4]) {
    char dir[PATH_MAX], b[PATH_MAX], (*names)[NAME_MAX + 1] = NULL, h[12];
    DIR *d;
    struct dirent *de;
    long n = 0, i;
    int ok = 1;
    int64_t now = nowms(), exp;
    int32_t pl;
    if (!at(dir, root, "v0")) return 0;
    if (!(d = opendir(dir))) return 1;
    while ((de = readdir(d))) {
        if (de->d_name[0] == '.') continue;
        names = realloc(names, (n + 1) * sizeof *names);
        snprintf(names[n++], NAME_MAX + 1, "%s", de->d_name);
    }
    closedir(d);
    for (i = 0; i < n && ok; i++) {
        FILE *f = openf(at(b, dir, "%s", names[i]), "rb");
        long size = 0;
        if (!f) continue;
        ok = fread(h, 1, 12, f) == 12 && fseek(f, 0, SEEK_END) == 0 && (size = ftell(f)) >= 0;
        fclose(f);
        if (!ok) { ok = 1; continue; }
        memcpy(&exp, h, 8);
        memcpy(&pl, h + 8, 4);
        if (mode == 0) {
            s[0]++; s[1] += size - 12 - pl;
            if (exp < now) { s[2]++; s[3] += size - 12 - pl; }
            continue;
        }
        if (mode == 2 || exp < now) unlink(b);
        ok = progress(env, l, i + 1, n);
    }
    free(names);
    return ok;
}

JNIEXPORT void JNICALL TM(init0)(JNIEnv *env, jclass c, jstring base) {
    char b[PATH_MAX];
    logcall(env, "init0");
    if (cstr(env, base, root)) mkparents(at(b, root, "x"));
}

JNIEXPORT jbyteArray JNICALL TM(getTile0__IIII)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint id) {
    char b[PATH_MAX];
    logcall(env, "getTile0");
    return getfile(env, at(b, root, "tile/%d_%d_%d_%d", x, y, layer, id));
}

JNIEXPORT jboolean JNICALL TM(addTile0__IIII_3B)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint id, jbyteArray v) {
    char b[PATH_MAX];
    logcall(env, "addTile0");
    return putarrs(env, at(b, root, "tile/%d_%d_%d_%d", x, y, layer, id), NULL, 0, v, NULL);
}

JNIEXPORT jbyteArray JNICALL TM(getTile0__Ljava_lang_String_2IIII)(JNIEnv *env, jclass c, jstring cpk, jint x, jint y, jint layer, jint id) {
    char p[PATH_MAX], b[PATH_MAX];
    logcall(env, "getTile0");
    return getfile(env, at(b, cstr(env, cpk, p), "tile/%d_%d_%d_%d", x, y, layer, id));
}

JNIEXPORT jboolean JNICALL TM(addTile0__Ljava_lang_String_2IIII_3B)(JNIEnv *env, jclass c, jstring cpk, jint x, jint y, jint layer, jint id, jbyteArray v) {
    char p[PATH_MAX], b[PATH_MAX];
    logcall(env, "addTile0");
    return putarrs(env, at(b, cstr(env, cpk, p), "tile/%d_%d_%d_%d", x, y, layer, id), NULL, 0, v, NULL);
}

JNIEXPORT jboolean JNICALL TM(addTile0__IIIII_3B)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint city, jint lid, jbyteArray v) {
    char b[PATH_MAX];
    logcall(env, "addTile0");
    return putarrs(env, at(b, root, "citytile/%d_%d_%d_%d_%d", x, y, layer, city, lid), NULL, 0, v, NULL);
}

JNIEXPORT jboolean JNICALL TM(pack0)(JNIEnv *env, jclass c, jstring cpk, jstring src, jstring target, jobject l) {
    char hp[PATH_MAX], sp[PATH_MAX], tp[PATH_MAX], dir[PATH_MAX], b[PATH_MAX], name[256], ver[64];
    Head h = {{'C', 'P', 'K', '1'}};
    Entry *e = NULL;
    FILE *f, *o;
    DIR *d;
    struct dirent *de;
    struct stat st;
    long off;
    int i, ok, top = 0;
    logcall(env, "pack0");
    f = openf(cstr(env, cpk, hp), "r");
    if (!f) return JNI_FALSE;
    ok = fscanf(f, "%255[^\n]\n%63[^\n]\n%d %d %d %d", name, ver, &h.admin, &h.cx, &h.cy, &h.expect) == 6;
    fclose(f);
    if (!ok || !at(dir, cstr(env, src, sp), "tile") || !(d = opendir(dir))) return JNI_FALSE;
    while ((de = readdir(d))) {
        Entry t = {0};
        if (sscanf(de->d_name, "%d_%d_%d_%d", &t.x, &t.y, &t.z, &t.l) != 4
            || stat(at(b, dir, "%s", de->d_name), &st) != 0) continue;
        t.len = st.st_size;
        e = realloc(e, (h.count + 1) * sizeof *e);
        e[h.count++] = t;
    }
    closedir(d);
    h.nameLen = strlen(name);
    h.verLen = strlen(ver);
    off = sizeof h + h.nameLen + h.verLen + (long)h.count * sizeof *e;
    for (i = 0; i < h.count; i++) {
        if (i == 0 || e[i].z < h.layerStart) h.layerStart = e[i].z;
        if (i == 0 || e[i].z > top) top = e[i].z;
        e[i].off = off;
        off += e[i].len;
    }
    if (h.count) h.layerCount = top - h.layerStart + 1;
    if (!cstr(env, target, tp)) { free(e); return JNI_FALSE; }
    mkparents(tp);
    if (!(o = fopen(tp, "wb"))) { free(e); return JNI_FALSE; }
    ok = fwrite(&h, sizeof h, 1, o) == 1 && fwrite(name, 1, h.nameLen, o) == (size_t)h.nameLen
        && fwrite(ver, 1, h.verLen, o) == (size_t)h.verLen
        && fwrite(e, sizeof *e, h.count, o) == (size_t)h.count;
    for (i = 0; ok && i < h.count; i++) {
        long n;
        char *data = slurp(at(b, dir, "%d_%d_%d_%d", e[i].x, e[i].y, e[i].z, e[i].l), &n);
        ok = data && n == e[i].len && fwrite(data, 1, n, o) == (size_t)n && progress(env, l, i + 1, h.count);
        free(data);
    }
    free(e);
    ok = (fclose(o) == 0) && ok;
    if (!ok) unlink(tp);
    return ok;
}

JNIEXPORT jboolean JNICALL TM(unPack0)(JNIEnv *env, jclass c, jstring cpk, jstring target, jobject l) {
    char b[PATH_MAX], h[12];
    int64_t never = INT64_MAX;
    int32_t none = 0;
    Pkg p;
    long n;
    char *buf;
    int i, ok;
    if (!pkgarg(env, "unPack0", cpk, &p)) return JNI_FALSE;
    ok = (buf = slurp(cstr(env, cpk, b), &n)) != NULL;
    memcpy(h, &never, 8);
    memcpy(h + 8, &none, 4);
    for (i = 0; ok && i < p.h.count; i++) {
        Entry *e = &p.e[i];
        ok = writefile(at(b, root, "v0/%d_%d_%d_%d", e->x, e->y, e->z, e->l), h, 12, NULL, 0, buf + e->off, e->len)
            && progress(env, l, i + 1, p.h.count);
    }
    free(buf);
    freepkg(&p);
    return ok;
}

JNIEXPORT jboolean JNICALL TM(addFixedTile0)(JNIEnv *env, jclass c, jint id, jbyteArray v) {
    char b[PATH_MAX];
    logcall(env, "addFixedTile0");
    return putarrs(env, at(b, root, "fixed/%d", id), NULL, 0, v, NULL);
}

JNIEXPORT jbyteArray JNICALL TM(getFixedTile0)(JNIEnv *env, jclass c, jint id) {
    char b[PATH_MAX];
    logcall(env, "getFixedTile0");
    return getfile(env, at(b, root, "fixed/%d", id));
}

JNIEXPORT jstring JNICALL TM(getCityFilePathByOffset0)(JNIEnv *env, jclass c, jint offset) {
    char b[PATH_MAX], line[PATH_MAX + 2];
    FILE *f;
    jstring r = NULL;
    logcall(env, "getCityFilePathByOffset0");
    f = openf(at(b, root, "citypaths"), "r");
    if (f && offset >= 0 && fseek(f, offset, SEEK_SET) == 0 && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\n")] = 0;
        r = (*env)->NewStringUTF(env, line);
    }
    if (f) fclose(f);
    return r;
}

JNIEXPORT jint JNICALL TM(getCityFilePathOffset0)(JNIEnv *env, jclass c, jstring path) {
    char b[PATH_MAX], p[PATH_MAX];
    logcall(env, "getCityFilePathOffset0");
    return pathoffset(at(b, root, "citypaths"), cstr(env, path, p), 0);
}

JNIEXPORT jint JNICALL TM(createCityFilePathOffset0)(JNIEnv *env, jclass c, jstring path) {
    char b[PATH_MAX], p[PATH_MAX];
    logcall(env, "createCityFilePathOffset0");
    return pathoffset(at(b, root, "citypaths"), cstr(env, path, p), 1);
}

JNIEXPORT jobject JNICALL TM(getCityBoundFromCityFile0)(JNIEnv *env, jclass c, jint start, jint end, jstring path) {
    Pkg p;
    jobject r = NULL;
    int i, n = 0, x0 = 0, y0 = 0, x1 = 0, y1 = 0;
    if (!pkgarg(env, "getCityBoundFromCityFile0", path, &p)) return NULL;
    for (i = 0; i < p.h.count; i++) {
        Entry *e = &p.e[i];
        if (e->z < start || e->z > end) continue;
        if (!n++ || e->x < x0) x0 = e->x;
        if (n == 1 || e->y < y0) y0 = e->y;
        if (n == 1 || e->x > x1) x1 = e->x;
        if (n == 1 || e->y > y1) y1 = e->y;
    }
    if (n) r = make(env, CLS "CityBound", 4, "setMinX", x0, "setMinY", y0, "setMaxX", x1, "setMaxY", y1);
    freepkg(&p);
    return r;
}

JNIEXPORT jint JNICALL TM(addCity0)(JNIEnv *env, jclass c, jstring path, jbyteArray buf) {
    char b[PATH_MAX], p[PATH_MAX];
    logcall(env, "addCity0");
    if (!cstr(env, path, p) || !putarrs(env, p, NULL, 0, buf, NULL)) return -1;
    return pathoffset(at(b, root, "citypaths"), p, 1);
}

JNIEXPORT jobject JNICALL TM(getTileOffsetAndLengthFromCityFile0)(JNIEnv *env, jclass c, jstring path, jint x, jint y, jint z, jint l) {
    Pkg p;
    Entry *e;
    jobject r = NULL;
    if (!pkgarg(env, "getTileOffsetAndLengthFromCityFile0", path, &p)) return NULL;
    if ((e = find(&p, x, y, z, l))) r = make(env, CLS "TileManager$OffsetAndLength", 2, "setOffset", e->off, "setLength", e->len);
    freepkg(&p);
    return r;
}

JNIEXPORT jint JNICALL TM(tryoutTileFromCityFile0)(JNIEnv *env, jclass c, jstring path, jint x, jint y, jint z, jint l) {
    Pkg p;
    Entry *e;
    jint r = -1;
    if (!pkgarg(env, "tryoutTileFromCityFile0", path, &p)) return -1;
    if ((e = find(&p, x, y, z, l))) r = e->len;
    freepkg(&p);
    return r;
}

JNIEXPORT jobject JNICALL TM(getLayerStartAndCountFromCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    jobject r;
    if (!pkgarg(env, "getLayerStartAndCountFromCityFile0", path, &p)) return NULL;
    r = make(env, CLS "TileManager$OffsetAndLength", 2, "setOffset", p.h.layerStart, "setLength", p.h.layerCount);
    freepkg(&p);
    return r;
}

JNIEXPORT jobject JNICALL TM(getCityCenterFromFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    jobject r;
    if (!pkgarg(env, "getCityCenterFromFile0", path, &p)) return NULL;
    r = make(env, CLS "TileManager$Coordinate", 2, "setX", p.h.cx, "setY", p.h.cy);
    freepkg(&p);
    return r;
}

JNIEXPORT jint JNICALL TM(getTileDataTotalSize0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    int i, r = 0;
    if (!pkgarg(env, "getTileDataTotalSize0", path, &p)) return -1;
    for (i = 0; i < p.h.count; i++) r += p.e[i].len;
    freepkg(&p);
    return r;
}

JNIEXPORT void JNICALL TM(setLogger0)(JNIEnv *env, jclass c, jobject l) {
    if (logger) (*env)->DeleteGlobalRef(env, logger);
    logger = l ? (*env)->NewGlobalRef(env, l) : NULL;
}

JNIEXPORT jboolean JNICALL TM(checkCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    int ok = pkgarg(env, "checkCityFile0", path, &p);
    freepkg(&p);
    return ok;
}

JNIEXPORT jbyteArray JNICALL TM(getCityNameFromCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    jbyteArray r;
    if (!pkgarg(env, "getCityNameFromCityFile0", path, &p)) return NULL;
    r = jbytes(env, p.name, p.h.nameLen);
    freepkg(&p);
    return r;
}

JNIEXPORT jint JNICALL TM(getTileCountFromCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    if (!pkgarg(env, "getTileCountFromCityFile0", path, &p)) return -1;
    freepkg(&p);
    return p.h.count;
}

JNIEXPORT jstring JNICALL TM(getVersionFromCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    jstring r;
    if (!pkgarg(env, "getVersionFromCityFile0", path, &p)) return NULL;
    r = (*env)->NewStringUTF(env, p.ver);
    freepkg(&p);
    return r;
}

JNIEXPORT jint JNICALL TM(getExpectLayerFromCityFile0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    if (!pkgarg(env, "getExpectLayerFromCityFile0", path, &p)) return -1;
    freepkg(&p);
    return p.h.expect;
}

JNIEXPORT jboolean JNICALL TM(setAdminCode0)(JNIEnv *env, jclass c, jstring path, jint code) {
    char b[PATH_MAX];
    Pkg p;
    FILE *f;
    int32_t v = code;
    int ok;
    if (!pkgarg(env, "setAdminCode0", path, &p)) return JNI_FALSE;
    freepkg(&p);
    if (!(f = fopen(cstr(env, path, b), "r+b"))) return JNI_FALSE;
    ok = fseek(f, offsetof(Head, admin), SEEK_SET) == 0 && fwrite(&v, 4, 1, f) == 1;
    return (fclose(f) == 0) && ok;
}

JNIEXPORT jint JNICALL TM(getAdminCode0)(JNIEnv *env, jclass c, jstring path) {
    Pkg p;
    if (!pkgarg(env, "getAdminCode0", path, &p)) return -1;
    freepkg(&p);
    return p.h.admin;
}

JNIEXPORT jboolean JNICALL TM(setCityFileName0)(JNIEnv *env, jclass c, jint city, jstring path) {
    char b[PATH_MAX], p[PATH_MAX];
    logcall(env, "setCityFileName0");
    return cstr(env, path, p) && writefile(at(b, root, "cityname/%d", city), p, strlen(p), NULL, 0, NULL, 0);
}

JNIEXPORT jboolean JNICALL TM(addExtraData0)(JNIEnv *env, jclass c, jstring key, jbyteArray v) {
    char b[PATH_MAX], k[PATH_MAX];
    logcall(env, "addExtraData0");
    return cstr(env, key, k) && putarrs(env, at(b, root, "extra/%s", k), NULL, 0, v, NULL);
}

JNIEXPORT jbyteArray JNICALL TM(getExtraData0)(JNIEnv *env, jclass c, jstring key) {
    char b[PATH_MAX], k[PATH_MAX];
    logcall(env, "getExtraData0");
    return cstr(env, key, k) ? getfile(env, at(b, root, "extra/%s", k)) : NULL;
}

JNIEXPORT jboolean JNICALL TM(removeExtraData0)(JNIEnv *env, jclass c, jstring key) {
    char b[PATH_MAX], k[PATH_MAX];
    logcall(env, "removeExtraData0");
    return cstr(env, key, k) && at(b, root, "extra/%s", k) && unlink(b) == 0;
}

JNIEXPORT jboolean JNICALL TM(removeCityFile0)(JNIEnv *env, jclass c, jstring path) {
    char p[PATH_MAX];
    logcall(env, "removeCityFile0");
    return cstr(env, path, p) && unlink(p) == 0;
}

JNIEXPORT jobject JNICALL TM(getTileV00)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint id) {
    char b[PATH_MAX], *d;
    long n;
    int64_t exp;
    int32_t pl = -1;
    jclass k;
    jobject o = NULL;
    logcall(env, "getTileV00");
    if (!(d = slurp(at(b, root, "v0/%d_%d_%d_%d", x, y, layer, id), &n))) return NULL;
    if (n >= 12) { memcpy(&exp, d, 8); memcpy(&pl, d + 8, 4); }
    if (pl >= 0 && 12 + pl <= n) {
        k = (*env)->FindClass(env, CLS "TileDataV0");
        o = (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "()V"));
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, k, "setData", "([B)V"), jbytes(env, d + 12 + pl, n - 12 - pl));
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, k, "setParams", "([B)V"), jbytes(env, d + 12, pl));
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, k, "setExpireTime", "(J)V"), (jlong)exp);
        (*env)->CallVoidMethod(env, o, (*env)->GetMethodID(env, k, "setFromCache", "(Z)V"), JNI_TRUE);
    }
    free(d);
    return o;
}

JNIEXPORT jboolean JNICALL TM(addTileV00)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint id, jbyteArray data, jbyteArray params, jlong expire) {
    char b[PATH_MAX], h[12];
    int64_t exp = expire;
    int32_t pl = params ? (*env)->GetArrayLength(env, params) : 0;
    logcall(env, "addTileV00");
    memcpy(h, &exp, 8);
    memcpy(h + 8, &pl, 4);
    return putarrs(env, at(b, root, "v0/%d_%d_%d_%d", x, y, layer, id), h, 12, params, data);
}

JNIEXPORT jboolean JNICALL TM(updateTileV0ExpireTime0)(JNIEnv *env, jclass c, jint x, jint y, jint layer, jint id, jlong expire) {
    char b[PATH_MAX];
    int64_t exp = expire;
    FILE *f;
    int ok;
    logcall(env, "updateTileV0ExpireTime0");
    if (!(f = openf(at(b, root, "v0/%d_%d_%d_%d", x, y, layer, id), "r+b"))) return JNI_FALSE;
    ok = fwrite(&exp, 8, 1, f) == 1;
    return (fclose(f) == 0) && ok;
}

JNIEXPORT jboolean JNICALL TM(cleanCacheGarbage0)(JNIEnv *env, jclass c, jobject l) {
    logcall(env, "cleanCacheGarbage0");
    return sweep(env, l, 1, NULL);
}

JNIEXPORT jboolean JNICALL TM(clearCache0)(JNIEnv *env, jclass c, jobject l) {
    logcall(env, "clearCache0");
    return sweep(env, l, 2, NULL);
}

JNIEXPORT jobject JNICALL TM(getCacheSummary0)(JNIEnv *env, jclass c) {
    int s[4] = {0};
    logcall(env, "getCacheSummary0");
    if (!sweep(env, NULL, 0, s)) return NULL;
    return make(env, CLS "Summary", 4, "setCacheTileCount", s[0], "setCacheTileSize", s[1],
                "setCacheGarbageTileCount", s[2], "setCacheGarbageTileSize", s[3]);
}

JNIEXPORT jboolean JNICALL TM(clearFileHandleCache0)(JNIEnv *env, jclass c) {
    logcall(env, "clearFileHandleCache0");
    return JNI_TRUE;
}
