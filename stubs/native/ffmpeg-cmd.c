/*
 * Stand-in for libffmpeg-cmd.so, the ffmpeg command-line build behind
 * com.alibaba.android.luffy.tools.FFmpegCmd: the command line it is given ("ffmpeg" first) runs in
 * the machine's ffmpeg program (Debian's ffmpeg package), and run answers that program's exit code
 * (1 when it can't be started).
 */
#include <jni.h>
#include <spawn.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>

extern char **environ;

JNIEXPORT jint JNICALL Java_com_alibaba_android_luffy_tools_FFmpegCmd_run(JNIEnv *env, jclass clazz, jobjectArray cmd) {
    jsize n = (*env)->GetArrayLength(env, cmd);
    char **argv = calloc(n + 1, sizeof(char *));
    for (jsize i = 0; i < n; i++) {
        jstring arg = (*env)->GetObjectArrayElement(env, cmd, i);
        const char *chars = (*env)->GetStringUTFChars(env, arg, NULL);
        argv[i] = strdup(chars);
        (*env)->ReleaseStringUTFChars(env, arg, chars);
        (*env)->DeleteLocalRef(env, arg);
    }
    /* ffmpeg reads keys from its standard input: give it none of the host's */
    posix_spawn_file_actions_t actions;
    posix_spawn_file_actions_init(&actions);
    posix_spawn_file_actions_addopen(&actions, 0, "/dev/null", 0, 0);
    pid_t pid;
    int status = 0;
    int ran = n > 0 && posix_spawnp(&pid, argv[0], &actions, NULL, argv, environ) == 0
            && waitpid(pid, &status, 0) == pid;
    posix_spawn_file_actions_destroy(&actions);
    for (jsize i = 0; i < n; i++) {
        free(argv[i]);
    }
    free(argv);
    return ran && WIFEXITED(status) ? WEXITSTATUS(status) : 1;
}
