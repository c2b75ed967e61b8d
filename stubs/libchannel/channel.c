/*
 * Stand-in for libchannel, the native codec that HttpClients loads (System.loadLibrary("channel")).
 * The real library cannot be had. encode leaves the request bytes as they are and returns a
 * non-zero key (sent as s-req-time); decode leaves the response bytes as they are.
 */
#include <jni.h>
#include <sys/time.h>

JNIEXPORT jlong JNICALL
Java_com_lordazo_xturbovpn_securevpn_utils_net_HttpClients_encode(JNIEnv *env, jobject self, jbyteArray data) {
    struct timeval now;
    gettimeofday(&now, NULL);
    jlong key = (jlong) now.tv_sec * 1000 + now.tv_usec / 1000;
    return key != 0 ? key : 1;
}

JNIEXPORT void JNICALL
Java_com_lordazo_xturbovpn_securevpn_utils_net_HttpClients_decode(JNIEnv *env, jobject self, jbyteArray data, jlong key) {
}
