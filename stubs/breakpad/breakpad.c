/*
 * Stand-in for the native "breakpad" library that com.pax.vas.garvoro.BreakPad loads. The real
 * crash-dump library can't be had here; this small JNI library does the part its callers rely on:
 * it keeps the dump folder, writes a dump file for a simulated native crash and, as the dump
 * callback, writes the flag file nativewatch.txt ("1", then the dump's path) that the native
 * watch services poll. The process is not ended.
 */
#include <jni.h>
#include <errno.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

static char dump_dir[PATH_MAX] = ".";
static char last_dump[PATH_MAX];
static int dump_count;

static void make_dirs(const char *path) {
    char tmp[PATH_MAX];
    snprintf(tmp, sizeof(tmp), "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') {
            *p = '\0';
            mkdir(tmp, 0755);
            *p = '/';
        }
    }
    mkdir(tmp, 0755);
}

/* The dump callback: marks the crash for the watch service and names the dump. */
static int dump_callback(const char *dump_path) {
    char flag[PATH_MAX];
    snprintf(flag, sizeof(flag), "%s/nativewatch.txt", dump_dir);
    FILE *f = fopen(flag, "w");
    if (f == NULL) return 0;
    fprintf(f, "1\n%s\n", dump_path);
    fclose(f);
    return 1;
}

static int write_dump(void) {
    make_dirs(dump_dir);
    snprintf(last_dump, sizeof(last_dump), "%s/%ld-%d.dmp", dump_dir, (long) time(NULL), ++dump_count);
    FILE *f = fopen(last_dump, "w");
    if (f == NULL) return 0;
    fprintf(f, "MDMP stand-in dump %d\n", dump_count);
    fclose(f);
    return 1;
}

JNIEXPORT void JNICALL Java_com_pax_vas_garvoro_BreakPad_BreakPadInit(JNIEnv *env, jclass cls, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(dump_dir, sizeof(dump_dir), "%s", p);
    (*env)->ReleaseStringUTFChars(env, path, p);
    make_dirs(dump_dir);
}

JNIEXPORT void JNICALL Java_com_pax_vas_garvoro_BreakPad_BreakPadTest(JNIEnv *env, jclass cls) {
    if (write_dump()) dump_callback(last_dump);
}

JNIEXPORT void JNICALL Java_com_pax_vas_garvoro_BreakPad_TestCallBack(JNIEnv *env, jclass cls) {
    if (last_dump[0] != '\0' || write_dump()) dump_callback(last_dump);
}
