/*
 * STAND-IN for the native VM engine (native-lib, vmtools, native-activity). This is NOT the engine:
 * the real engine is a device-bound binary that is not rebuilt. These JNI functions answer the
 * project's Java code as the engine would for a VM that starts, runs and stops, so the project's own
 * code can run on a build host:
 *  - file calls (symlink, chmod, unlink, fixLink, rpllk, deRootfs, findAndDeleteIllegalFile) do the
 *    real file operation;
 *  - process calls work on real processes: forkAndExecve / forkAndExecveKrn (where the engine boots
 *    the guest) spawn a real child (/bin/sleep) that stands for the VM and return its pid, then call
 *    com.galtator.standin.GuestBoot.boot(pid, name, root) (stubs/) to bring up the guest's ROM side;
 *  - key events go to GuestBoot.keyEvent(pid, key), the guest's system (a screenshot on SYSRQ);
 *  - checks and versions answer the values the Java callers accept;
 *  - display, touch, audio, camera, sensor and GPS feeds accept their data and drop it;
 *  - EngineSession.setFileDescriptorsForSend writes the buffer to the socket fd (SCM_RIGHTS with fds).
 * Built by build/android_build.py into target/native/lib{native-lib,vmtools,native-activity}.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <signal.h>
#include <spawn.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

extern char **environ;

/* ---- helpers ---- */

static char *dup_str(JNIEnv *env, jstring s)
{
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static int rm_tree(const char *path)
{
    struct stat st;
    if (lstat(path, &st) != 0) return -1;
    if (S_ISDIR(st.st_mode)) {
        DIR *d = opendir(path);
        if (d != NULL) {
            struct dirent *e;
            while ((e = readdir(d)) != NULL) {
                if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
                char child[4096];
                snprintf(child, sizeof child, "%s/%s", path, e->d_name);
                rm_tree(child);
            }
            closedir(d);
        }
        return rmdir(path);
    }
    return unlink(path);
}

/* The child standing for the VM: a long sleep in its own process group. */
static pid_t spawn_vm(void)
{
    pid_t pid;
    char *argv[] = {"sleep", "86400", NULL};
    posix_spawnattr_t attr;
    posix_spawnattr_init(&attr);
    posix_spawnattr_setflags(&attr, POSIX_SPAWN_SETPGROUP);
    posix_spawnattr_setpgroup(&attr, 0);
    int rc = posix_spawn(&pid, "/bin/sleep", NULL, &attr, argv, environ);
    posix_spawnattr_destroy(&attr);
    return rc == 0 ? pid : -1;
}

static pid_t last_vm_pid = -1;
/* The VM's root on the host: the parent of the system folder named before the boot. */
static char vm_root[4096];
/* The VM children started here; each leads its own process group, which holds the VM's processes. */
static pid_t vm_groups[16];

/* On the device the app may signal only its own (the VM's) processes; the host's processes here run
   as the same user, so the stand-in keeps to the VM's process groups. */
static int is_vm_process(pid_t pid)
{
    pid_t group = getpgid(pid);
    return group > 0 && vm_groups[group % 16] == group;
}

/* Brings up the guest's ROM side through the stubs' GuestBoot, when it is on the class path. */
static void guest_boot(JNIEnv *env, jint pid, jstring name)
{
    jclass c = (*env)->FindClass(env, "com/galtator/standin/GuestBoot");
    if (c == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, c, "boot", "(ILjava/lang/String;Ljava/lang/String;)V");
    if (m == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, c, m, pid, name, (*env)->NewStringUTF(env, vm_root));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static void guest_halt(JNIEnv *env, jint pid)
{
    jclass c = (*env)->FindClass(env, "com/galtator/standin/GuestBoot");
    if (c == NULL) { (*env)->ExceptionClear(env); return; }
    jmethodID m = (*env)->GetStaticMethodID(env, c, "halt", "(I)V");
    if (m == NULL) { (*env)->ExceptionClear(env); return; }
    (*env)->CallStaticVoidMethod(env, c, m, pid);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static jint guest_key(JNIEnv *env, jint key)
{
    jclass c = (*env)->FindClass(env, "com/galtator/standin/GuestBoot");
    if (c == NULL) { (*env)->ExceptionClear(env); return 0; }
    jmethodID m = (*env)->GetStaticMethodID(env, c, "keyEvent", "(II)V");
    if (m == NULL) { (*env)->ExceptionClear(env); return 0; }
    (*env)->CallStaticVoidMethod(env, c, m, (jint) last_vm_pid, key);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    return 0;
}

static void set_root(JNIEnv *env, jstring system_dir)
{
    char *s = dup_str(env, system_dir);
    if (s == NULL) return;
    char *slash = strrchr(s, '/');
    if (slash != NULL) *slash = 0;
    snprintf(vm_root, sizeof vm_root, "%s", s);
    free(s);
}

static jint boot_vm(JNIEnv *env, jstring name)
{
    pid_t pid = spawn_vm();
    if (pid > 0) {
        last_vm_pid = pid;
        vm_groups[pid % 16] = pid;
        guest_boot(env, pid, name);
    }
    return pid;
}

static jint reap(pid_t pid, int flags)
{
    int status = 0;
    pid_t r = waitpid(pid, &status, flags);
    if (r <= 0) return r;
    return WIFEXITED(status) ? WEXITSTATUS(status) : 128 + WTERMSIG(status);
}

#define NU(ret, name) JNIEXPORT ret JNICALL Java_com_galtator_core_utils_NativeUtil_##name

/* ---- processes ---- */

NU(jint, isProcessAlive)(JNIEnv *env, jclass c, jint pid)
{
    if (pid <= 0) return 0;
    /* a zombie child is dead: reap it first */
    int status;
    if (waitpid(pid, &status, WNOHANG) == pid) return 0;
    return kill(pid, 0) == 0 || errno == EPERM ? 1 : 0;
}
NU(jint, waitpid__I)(JNIEnv *env, jclass c, jint pid) { return reap(pid, 0); }
NU(jint, waitpid__II)(JNIEnv *env, jclass c, jint pid, jint flag) { return reap(pid, flag); }
NU(jint, killuid)(JNIEnv *env, jclass c, jint uid)
{
    /* every process of uid inside a VM's process group, found through /proc; the host's own
       processes are not the VM's */
    int n = 0;
    DIR *d = opendir("/proc");
    if (d == NULL) return 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        int pid = atoi(e->d_name);
        if (pid <= 0 || pid == getpid()) continue;
        char p[64];
        struct stat st;
        snprintf(p, sizeof p, "/proc/%d", pid);
        if (!is_vm_process(pid)) continue;
        if (stat(p, &st) == 0 && (int) st.st_uid == uid && kill(pid, SIGKILL) == 0) n++;
    }
    closedir(d);
    return n;
}
NU(void, killPid)(JNIEnv *env, jclass c, jint pid)
{
    if (pid <= 0 || (!is_vm_process(pid) && vm_groups[pid % 16] != pid)) return;
    if (kill(pid, SIGKILL) == 0) waitpid(pid, NULL, 0);
    guest_halt(env, pid);
}
NU(void, killSelf)(JNIEnv *env, jclass c) { kill(getpid(), SIGKILL); }
NU(void, killRom)(JNIEnv *env, jclass c)
{
    if (last_vm_pid > 0) {
        kill(-last_vm_pid, SIGKILL);
        waitpid(last_vm_pid, NULL, 0);
        guest_halt(env, last_vm_pid);
        last_vm_pid = -1;
    }
}
NU(void, kill)(JNIEnv *env, jclass c, jint sig, jint pid) { if (pid > 0 && is_vm_process(pid)) kill(pid, sig); }
NU(jint, forkNullLoop)(JNIEnv *env, jclass c) { return spawn_vm(); }
NU(jint, forkAndExecve)(JNIEnv *env, jclass c, jstring name) { return boot_vm(env, name); }
NU(jint, forkAndExecveKrn)(JNIEnv *env, jclass c, jstring name) { return boot_vm(env, name); }
NU(jint, nativeRunConmand)(JNIEnv *env, jclass c, jstring cmd)
{
    char *s = dup_str(env, cmd);
    if (s == NULL) return -1;
    int st = system(s);
    free(s);
    return st == -1 ? -1 : (WIFEXITED(st) ? WEXITSTATUS(st) : -1);
}
NU(void, startNativeProcess__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jstring exe, jstring nice, jstring args) {}
NU(void, startNativeProcess__Ljava_lang_String_2Ljava_lang_String_2_3Ljava_lang_String_2_3Ljava_lang_String_2_3Ljava_lang_String_2_3I_3III_3I)(JNIEnv *env, jclass c, jstring a0, jstring a1, jobjectArray a2, jobjectArray a3, jobjectArray a4, jintArray a5, jintArray a6, jint a7, jint a8, jintArray a9) {}

/* Guest zygotes run inside the guest; with the stand-in guest they start at once. */
NU(jint, zygote_1mgr)(JNIEnv *env, jclass c) { return 0; }
NU(jint, startzygote)(JNIEnv *env, jclass c, jboolean b) { return 0; }
NU(jint, startzygote_132_164)(JNIEnv *env, jclass c, jboolean b) { return 0; }
NU(jint, startzygote71_132)(JNIEnv *env, jclass c, jboolean b) { return 0; }
NU(jint, startzygote_1d__I)(JNIEnv *env, jclass c, jint zyd) { return 0; }
NU(jint, startzygote_1d__ILjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jint zyd, jstring sh, jstring f) { return 0; }
NU(jint, startzygote_1d_164_132)(JNIEnv *env, jclass c, jint zyd, jstring sh, jstring f, jint r64) { return 0; }
NU(jint, startzygote_1d_171_132)(JNIEnv *env, jclass c, jint zyd, jstring sh, jstring f, jint r64) { return 0; }
/* No zygote fork requests come from the stand-in guest: 0 is "no process". */
NU(jlong, waitForCreateProcess)(JNIEnv *env, jclass c) { return 0; }
NU(jlong, waitForCreateAppProcess)(JNIEnv *env, jclass c) { return 0; }
NU(void, notifyProcessCreated)(JNIEnv *env, jclass c, jint pid) {}
NU(void, notifyAppProcessCreated)(JNIEnv *env, jclass c, jint pid) {}
NU(jlong, getZygote64ProcessInfo)(JNIEnv *env, jclass c) { return 0; }
NU(jlong, getZygote32ProcessInfo)(JNIEnv *env, jclass c) { return 0; }
NU(jintArray, nativeProcessGetFd)(JNIEnv *env, jclass c, jlong p) { return (*env)->NewIntArray(env, 0); }
NU(jint, nativeProcessGetUid)(JNIEnv *env, jclass c, jlong p) { return getuid(); }
NU(jint, nativeProcessGetGid)(JNIEnv *env, jclass c, jlong p) { return getgid(); }
NU(jintArray, nativeProcessGetGroups)(JNIEnv *env, jclass c, jlong p) { return (*env)->NewIntArray(env, 0); }
static jobjectArray no_strings(JNIEnv *env) { return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL); }
NU(jobjectArray, nativeProcessGetArgv)(JNIEnv *env, jclass c, jlong p) { return no_strings(env); }
NU(jobjectArray, nativeProcessGetEnv)(JNIEnv *env, jclass c, jlong p) { return no_strings(env); }
NU(jobjectArray, nativeProcessGetSocketName)(JNIEnv *env, jclass c, jlong p) { return no_strings(env); }
NU(jintArray, nativeProcessGetSocketType)(JNIEnv *env, jclass c, jlong p) { return (*env)->NewIntArray(env, 0); }
NU(jint, nativeAppProcessGetUid)(JNIEnv *env, jclass c, jlong p) { return getuid(); }
NU(jint, nativeAppProcessGetGid)(JNIEnv *env, jclass c, jlong p) { return getgid(); }
NU(jintArray, nativeAppProcessGetGroups)(JNIEnv *env, jclass c, jlong p) { return (*env)->NewIntArray(env, 0); }
NU(jobjectArray, nativeAppProcessGetArgs)(JNIEnv *env, jclass c, jlong p) { return no_strings(env); }
NU(jboolean, nativeAppProcessGetIs64bit)(JNIEnv *env, jclass c, jlong p) { return sizeof(void *) == 8; }
NU(jboolean, nativeAppProcessGetIsSystemServer)(JNIEnv *env, jclass c, jlong p) { return JNI_FALSE; }
NU(jstring, nativeAppProcessGetDataDir)(JNIEnv *env, jclass c, jlong p) { return NULL; }
NU(jstring, nativeAppProcessGetInstructionSet)(JNIEnv *env, jclass c, jlong p) { return NULL; }
NU(jint, nativeAppProcessGetDebugFlags)(JNIEnv *env, jclass c, jlong p) { return 0; }
NU(jlong, nativeAppProcessGetEffectiveCapatibilities)(JNIEnv *env, jclass c, jlong p) { return 0; }
NU(jlong, nativeAppProcessGetPermittedCapabilities)(JNIEnv *env, jclass c, jlong p) { return 0; }
NU(void, setAppParameters)(JNIEnv *env, jclass c, jboolean top, jint uid, jint gid, jintArray gids, jint flags, jlong pc, jlong ec, jboolean inc, jstring se, jstring nice, jobjectArray az) {}
NU(jint, start_1pipe)(JNIEnv *env, jclass c, jstring dir, jstring name) { return 0; }
NU(void, start_1ashmem_1server)(JNIEnv *env, jclass c, jstring path) {}

/* ---- files ---- */

NU(jint, chmod)(JNIEnv *env, jclass c, jstring path, jint mode)
{
    char *p = dup_str(env, path);
    int r = p ? chmod(p, mode) : -1;
    free(p);
    return r;
}
NU(jint, symlink)(JNIEnv *env, jclass c, jstring from, jstring to)
{
    char *f = dup_str(env, from), *t = dup_str(env, to);
    int r = (f && t) ? symlink(f, t) : -1;
    free(f); free(t);
    return r;
}
NU(jint, unlink)(JNIEnv *env, jclass c, jstring path)
{
    char *p = dup_str(env, path);
    int r = p ? unlink(p) : -1;
    free(p);
    return r;
}
/* Replaces the link at path0 with one to path1. */
NU(void, rpllk)(JNIEnv *env, jclass c, jstring path0, jstring path1)
{
    char *a = dup_str(env, path0), *b = dup_str(env, path1);
    if (a && b) { unlink(a); symlink(b, a); }
    free(a); free(b);
}
/* The "%s" in the pattern stands for each entry of the root: absolute links in it are made
 * relative to the root (the guest sees the root as "/"). Returns the number of links rewritten. */
static jint fix_links(JNIEnv *env, jstring pattern)
{
    char *pat = dup_str(env, pattern);
    if (pat == NULL) return -1;
    char root[4096];
    char *mark = strstr(pat, "%s");
    size_t n = mark ? (size_t) (mark - pat) : strlen(pat);
    snprintf(root, sizeof root, "%.*s", (int) n, pat);
    if (n > 1 && root[n - 1] == '/') root[n - 1] = 0;
    free(pat);
    DIR *d = opendir(root);
    if (d == NULL) return -1;
    int count = 0;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        char p[4096], target[4096], fixed[8192];
        snprintf(p, sizeof p, "%s/%s", root, e->d_name);
        ssize_t len = readlink(p, target, sizeof target - 1);
        if (len <= 0) continue;
        target[len] = 0;
        if (target[0] != '/' || strncmp(target, root, strlen(root)) == 0) continue;
        snprintf(fixed, sizeof fixed, "%s%s", root, target);
        if (unlink(p) == 0 && symlink(fixed, p) == 0) count++;
    }
    closedir(d);
    return count;
}
NU(jint, fixLink)(JNIEnv *env, jclass c, jstring from) { return fix_links(env, from); }
NU(jint, fixLink9)(JNIEnv *env, jclass c, jstring from) { return fix_links(env, from); }
/* Removes the unpacked patch tree once applied. */
NU(jint, deRootfs)(JNIEnv *env, jclass c, jstring path)
{
    char *p = dup_str(env, path);
    int r = p ? rm_tree(p) : -1;
    free(p);
    return r;
}
/* Deletes entries under path that are neither regular files, directories nor links (devices,
 * fifos, sockets left from an earlier run), recursively. */
static void delete_illegal(const char *path)
{
    DIR *d = opendir(path);
    if (d == NULL) return;
    struct dirent *e;
    while ((e = readdir(d)) != NULL) {
        if (!strcmp(e->d_name, ".") || !strcmp(e->d_name, "..")) continue;
        char child[4096];
        struct stat st;
        snprintf(child, sizeof child, "%s/%s", path, e->d_name);
        if (lstat(child, &st) != 0) continue;
        if (S_ISDIR(st.st_mode)) delete_illegal(child);
        else if (!S_ISREG(st.st_mode) && !S_ISLNK(st.st_mode)) unlink(child);
    }
    closedir(d);
}
NU(void, findAndDeleteIllegalFile)(JNIEnv *env, jclass c, jstring path)
{
    char *p = dup_str(env, path);
    if (p) delete_illegal(p);
    free(p);
}
NU(jint, setsdr1)(JNIEnv *env, jclass c, jstring linked, jstring vms) { set_root(env, linked); return 0; }
NU(jint, setsdr2)(JNIEnv *env, jclass c, jstring linked, jstring vms) { return 0; }
/* The engine exports the names the guest's init reads. */
NU(jint, setenvnames)(JNIEnv *env, jclass c, jstring a, jstring b)
{
    char *x = dup_str(env, a), *y = dup_str(env, b);
    int r = (x && y) ? (setenv("VMOS_ENV_NAME", x, 1) | setenv("VMOS_ROOT_NAME", y, 1)) : -1;
    free(x); free(y);
    return r;
}

/* ---- checks and versions ---- */

/* Bit 1: the guest's folder is missing; 0 lets the start go on. */
NU(jint, checkEnvBeforeRunVM)(JNIEnv *env, jclass c, jstring name, jstring path)
{
    char *p = dup_str(env, path);
    struct stat st;
    int r = (p && stat(p, &st) == 0) ? 0 : 1;
    free(p);
    return r;
}
NU(jint, checkEnvBeforeRunVMKrn)(JNIEnv *env, jclass c, jstring name, jstring path)
{
    char *p = dup_str(env, path);
    struct stat st;
    int r = (p && stat(p, &st) == 0) ? 0 : 1;
    free(p);
    return r;
}
/* gralloc 1: no "10"/"71" library swaps. */
NU(jint, check_1gralloc_1version)(JNIEnv *env, jclass c) { return 1; }
NU(jstring, getgrallockeys)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e) { return (*env)->NewStringUTF(env, "default"); }
/* The build version of the engine: not the 7.1 build. */
NU(jint, getBdVer)(JNIEnv *env, jclass c) { return 9; }
NU(void, enableHalDrivers)(JNIEnv *env, jclass c, jstring save) {}
NU(void, setHalVersion)(JNIEnv *env, jclass c, jint v) {}
/* No crash dump is kept by the stand-in. */
NU(jbyteArray, getCrashDump)(JNIEnv *env, jclass c, jstring name) { return NULL; }
NU(void, getLogcatDump)(JNIEnv *env, jclass c, jstring path) {}

/* ---- feeds: accepted and dropped ---- */

NU(void, GnsSVInfoList)(JNIEnv *env, jclass c, jobjectArray infos) {}
NU(void, GpsChanged)(JNIEnv *env, jclass c, jint a, jint b, jdouble d1, jdouble d2, jdouble m, jfloat s, jfloat dir, jfloat h, jlong t) {}
NU(void, WIFIChanged)(JNIEnv *env, jclass c, jstring w) {}
NU(void, GpsSVInfoList)(JNIEnv *env, jclass c, jobject list, jint n) {}
NU(void, CameraPreview)(JNIEnv *env, jclass c, jstring id, jbyteArray data) {}
NU(void, CameraPicture)(JNIEnv *env, jclass c, jstring id, jbyteArray data) {}
NU(void, CameraOnStop)(JNIEnv *env, jclass c, jstring id) {}
NU(void, initGSMData)(JNIEnv *env, jclass c, jint n, jstring a, jstring b, jstring d, jstring s, jstring s1, jstring iso, jstring sim1, jstring sim2) {}

/* ---- display and input (VMTools / VMKrnTools): no framebuffer; touches are taken, keys go to the guest ---- */

#define VT(ret, name) JNIEXPORT ret JNICALL Java_com_galtator_core_utils_VMTools_##name
#define VK(ret, name) JNIEXPORT ret JNICALL Java_com_galtator_core_utils_VMKrnTools_##name
VT(void, vmtools_1init)(JNIEnv *env, jclass c, jint w, jint h, jint port, jint v) {}
VT(void, vmtools_1resetup_1window)(JNIEnv *env, jclass c, jobject s, jint id, jint f, jint w, jint h, jint dpi) {}
VT(void, vmtools_1reflushFramebuffer)(JNIEnv *env, jclass c) {}
VT(jint, vmtools_1input_1keyevent)(JNIEnv *env, jclass c, jint k) { return guest_key(env, k); }
VT(jint, vmtools_1input_1keyevent64)(JNIEnv *env, jclass c, jint k) { return guest_key(env, k); }
VT(jint, vmtools_1input_1event)(JNIEnv *env, jclass c, jint a, jint i, jobject e, jfloat x) { return 0; }
VT(jint, vmtools_1input_1event64)(JNIEnv *env, jclass c, jint a, jint i, jobject e, jfloat x) { return 0; }
VK(void, initKrnSysDir)(JNIEnv *env, jclass c, jstring linked, jstring src) { set_root(env, linked); }
VK(void, vmkrntools_1init)(JNIEnv *env, jclass c, jint w, jint h, jint port, jint v) {}
VK(void, vmkrntools_1resetup_1window)(JNIEnv *env, jclass c, jobject s, jint id, jint f, jint w, jint h, jint dpi) {}
VK(void, vmkrntools_1reflushFramebuffer)(JNIEnv *env, jclass c) {}
VK(jint, vmkrntools_1input_1keyevent)(JNIEnv *env, jclass c, jint k) { return guest_key(env, k); }
VK(jint, vmkrntools_1input_1keyevent64)(JNIEnv *env, jclass c, jint k) { return guest_key(env, k); }
VK(jint, vmkrntools_1input_1event)(JNIEnv *env, jclass c, jint a, jint i, jobject e, jfloat x) { return 0; }
VK(jint, vmkrntools_1input_1event64)(JNIEnv *env, jclass c, jint a, jint i, jobject e, jfloat x) { return 0; }

/* ---- audio ---- */

#define ST(ret, name) JNIEXPORT ret JNICALL Java_com_galtator_core_utils_SoundTouch_##name
ST(void, setPitchSemiTones)(JNIEnv *env, jobject t, jdouble v) {}
ST(void, setTempo)(JNIEnv *env, jobject t, jdouble v) {}
ST(void, setRate)(JNIEnv *env, jobject t, jdouble v) {}
ST(void, putBytes)(JNIEnv *env, jobject t, jbyteArray in) {}
/* Nothing is kept, so nothing comes out. */
ST(jint, getBytes)(JNIEnv *env, jobject t, jbyteArray out) { return 0; }
ST(void, claer)(JNIEnv *env, jobject t) {}
JNIEXPORT jboolean JNICALL Java_com_galtator_core_utils_NativeAudioManagerUtil_startAudioPlayer(JNIEnv *env, jclass c, jstring server, jint rate) { return JNI_TRUE; }
/* The microphone data is taken whole. */
JNIEXPORT jint JNICALL Java_com_galtator_core_utils_NativeAudioManagerUtil_recordingWrite(JNIEnv *env, jobject t, jbyteArray data, jint len) { return len; }

/* ---- exsocket: send a buffer, with descriptors when given ---- */

JNIEXPORT jint JNICALL Java_com_galtator_exsocket_engine_EngineSession_setFileDescriptorsForSend(JNIEnv *env, jclass c, jint fd, jintArray fds, jint len, jbyteArray buf)
{
    jsize blen = buf ? (*env)->GetArrayLength(env, buf) : 0;
    if (len < 0 || len > blen) len = blen;
    jbyte *data = buf ? (*env)->GetByteArrayElements(env, buf, NULL) : NULL;
    jsize nfd = fds ? (*env)->GetArrayLength(env, fds) : 0;
    ssize_t r;
    if (nfd > 0) {
        jint *f = (*env)->GetIntArrayElements(env, fds, NULL);
        struct iovec iov = {data, (size_t) len};
        char cbuf[CMSG_SPACE(sizeof(int) * 64)];
        if (nfd > 64) nfd = 64;
        memset(cbuf, 0, sizeof cbuf);
        struct msghdr msg = {0};
        msg.msg_iov = &iov;
        msg.msg_iovlen = 1;
        msg.msg_control = cbuf;
        msg.msg_controllen = CMSG_SPACE(sizeof(int) * nfd);
        struct cmsghdr *cm = CMSG_FIRSTHDR(&msg);
        cm->cmsg_level = SOL_SOCKET;
        cm->cmsg_type = SCM_RIGHTS;
        cm->cmsg_len = CMSG_LEN(sizeof(int) * nfd);
        memcpy(CMSG_DATA(cm), f, sizeof(int) * nfd);
        r = sendmsg(fd, &msg, MSG_NOSIGNAL);
        (*env)->ReleaseIntArrayElements(env, fds, f, JNI_ABORT);
    } else {
        r = write(fd, data, (size_t) len);
    }
    if (data) (*env)->ReleaseByteArrayElements(env, buf, data, JNI_ABORT);
    return (jint) r;
}
