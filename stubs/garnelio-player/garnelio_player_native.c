/*
 * Stand-in for libgarnelio_player_native (the RTSP player's native library, which can't be had).
 * Only the functions com.torbenex.nativebridge.RtspNativeBridge declares, for the host machine:
 *  - RTSP client sessions: Debian's FFmpeg libavformat pulls the stream (UDP, TCP, or UDP then
 *    TCP) and hands every video packet to Java as an Annex-B frame through onNativeFrame, after
 *    onNativeState(handle, 0, "PLAY OK") and onNativeStreamInfo;
 *  - the software decoder: libavcodec decodes the frames; there is no window on the host, so a
 *    decoded frame counts as rendered without being drawn;
 *  - the RTSP server: a plain stand-in that binds the port and keeps the stream paths and the
 *    number of frames pushed to each;
 *  - the package authorization: always refuses.
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *   garnelio_player_native.c $(pkg-config --cflags --libs libavformat libavcodec libavutil) \
 *   -lpthread -o libgarnelio_player_native.so
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/error.h>

static JavaVM *g_vm;
static jobject g_bridge;
static jmethodID g_on_frame, g_on_state, g_on_info, g_should_drop;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeInit(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    if (g_bridge == NULL) g_bridge = (*env)->NewGlobalRef(env, thiz);
    g_on_frame = (*env)->GetMethodID(env, cls, "onNativeFrame", "(J[BJZZ)V");
    g_on_state = (*env)->GetMethodID(env, cls, "onNativeState", "(JILjava/lang/String;)V");
    g_on_info = (*env)->GetMethodID(env, cls, "onNativeStreamInfo", "(JIIIF)V");
    g_should_drop = (*env)->GetMethodID(env, cls, "shouldDropNativeFrame", "(JIZ)Z");
}

/* ---------------- RTSP client ---------------- */

typedef struct {
    char *url;
    int transport; /* 0 UDP, 1 TCP, 2 UDP then TCP */
    pthread_t thread;
    int thread_started;
    volatile int stop;
} Session;

static void post_state(JNIEnv *env, jlong handle, int code, const char *message) {
    jstring text = (*env)->NewStringUTF(env, message);
    (*env)->CallVoidMethod(env, g_bridge, g_on_state, handle, code, text);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, text);
}

static int interrupt_cb(void *opaque) { return ((Session *) opaque)->stop; }

static int has_start_code(const uint8_t *d, int n) {
    return (n >= 4 && d[0] == 0 && d[1] == 0 && d[2] == 0 && d[3] == 1) || (n >= 3 && d[0] == 0 && d[1] == 0 && d[2] == 1);
}

/* Annex-B copy of a packet: length-prefixed (AVCC/HVCC) NAL units get start codes; key frames get
 * the stream's parameter sets in front when the extradata is Annex-B. */
static uint8_t *annexb_frame(const AVPacket *pkt, const AVCodecParameters *par, int key, int *out_size) {
    int extra = (key && par->extradata_size > 0 && has_start_code(par->extradata, par->extradata_size)) ? par->extradata_size : 0;
    uint8_t *out = malloc((size_t) extra + (size_t) pkt->size * 2 + 16);
    int n = 0;
    if (extra) {
        memcpy(out, par->extradata, (size_t) extra);
        n = extra;
    }
    if (has_start_code(pkt->data, pkt->size)) {
        memcpy(out + n, pkt->data, (size_t) pkt->size);
        n += pkt->size;
    } else {
        int pos = 0;
        while (pos + 4 <= pkt->size) {
            uint32_t len = ((uint32_t) pkt->data[pos] << 24) | ((uint32_t) pkt->data[pos + 1] << 16) |
                           ((uint32_t) pkt->data[pos + 2] << 8) | pkt->data[pos + 3];
            pos += 4;
            if (len > (uint32_t) (pkt->size - pos)) break;
            out[n++] = 0; out[n++] = 0; out[n++] = 0; out[n++] = 1;
            memcpy(out + n, pkt->data + pos, len);
            n += (int) len;
            pos += (int) len;
        }
    }
    *out_size = n;
    return out;
}

static void *session_main(void *arg) {
    Session *s = (Session *) arg;
    jlong handle = (jlong) (intptr_t) s;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL);
    AVFormatContext *fmt = avformat_alloc_context();
    fmt->interrupt_callback.callback = interrupt_cb;
    fmt->interrupt_callback.opaque = s;
    AVDictionary *opts = NULL;
    if (s->transport == 0) av_dict_set(&opts, "rtsp_transport", "udp", 0);
    if (s->transport == 1) av_dict_set(&opts, "rtsp_transport", "tcp", 0);
    av_dict_set(&opts, "timeout", "5000000", 0);
    char err[128];
    int ret = avformat_open_input(&fmt, s->url, NULL, &opts);
    av_dict_free(&opts);
    if (ret < 0) {
        av_strerror(ret, err, sizeof err);
        if (!s->stop) post_state(env, handle, -1, err);
        (*g_vm)->DetachCurrentThread(g_vm);
        return NULL;
    }
    avformat_find_stream_info(fmt, NULL);
    int vi = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
    if (vi < 0) {
        if (!s->stop) post_state(env, handle, -2, "no video stream");
        avformat_close_input(&fmt);
        (*g_vm)->DetachCurrentThread(g_vm);
        return NULL;
    }
    AVStream *st = fmt->streams[vi];
    AVCodecParameters *par = st->codecpar;
    jboolean h265 = par->codec_id == AV_CODEC_ID_HEVC;
    post_state(env, handle, 0, "PLAY OK");
    AVRational rate = st->avg_frame_rate.num ? st->avg_frame_rate : st->r_frame_rate;
    float fps = rate.den ? (float) av_q2d(rate) : 0.0f;
    (*env)->CallVoidMethod(env, g_bridge, g_on_info, handle, par->width, par->height, (jint) (par->bit_rate / 1000), fps);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);

    AVPacket *pkt = av_packet_alloc();
    while (!s->stop) {
        ret = av_read_frame(fmt, pkt);
        if (ret < 0) {
            if (!s->stop) {
                av_strerror(ret, err, sizeof err);
                post_state(env, handle, -3, err);
            }
            break;
        }
        if (pkt->stream_index == vi && pkt->size > 0) {
            int key = (pkt->flags & AV_PKT_FLAG_KEY) != 0;
            int size = 0;
            uint8_t *data = annexb_frame(pkt, par, key, &size);
            int64_t ts = pkt->pts != AV_NOPTS_VALUE ? pkt->pts : pkt->dts;
            jlong pts_us = ts == AV_NOPTS_VALUE ? 0 : av_rescale_q(ts, st->time_base, (AVRational) {1, 1000000});
            jboolean drop = (*env)->CallBooleanMethod(env, g_bridge, g_should_drop, handle, size, (jboolean) key);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); drop = JNI_TRUE; }
            if (!drop && !s->stop) {
                jbyteArray array = (*env)->NewByteArray(env, size);
                if (array != NULL) {
                    (*env)->SetByteArrayRegion(env, array, 0, size, (const jbyte *) data);
                    (*env)->CallVoidMethod(env, g_bridge, g_on_frame, handle, array, pts_us, (jboolean) key, h265);
                    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
                    (*env)->DeleteLocalRef(env, array);
                } else if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionClear(env);
                }
            }
            free(data);
        }
        av_packet_unref(pkt);
    }
    av_packet_free(&pkt);
    avformat_close_input(&fmt);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jlong JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeCreateSession(JNIEnv *env, jobject thiz, jstring url, jint transport) {
    (void) thiz;
    Session *s = calloc(1, sizeof(Session));
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    s->url = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    s->transport = transport;
    return (jlong) (intptr_t) s;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeStart(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    Session *s = (Session *) (intptr_t) handle;
    if (s == NULL || s->thread_started) return;
    s->thread_started = pthread_create(&s->thread, NULL, session_main, s) == 0;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeStop(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    Session *s = (Session *) (intptr_t) handle;
    if (s == NULL) return;
    s->stop = 1;
    if (s->thread_started) pthread_join(s->thread, NULL);
    free(s->url);
    free(s);
}

/* ---------------- RTSP server (plain stand-in) ---------------- */

#define MAX_PATHS 16
static int g_server_fd = -1;
static char *g_paths[MAX_PATHS];
static long g_path_frames[MAX_PATHS];

JNIEXPORT jboolean JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeStartServer(JNIEnv *env, jobject thiz, jint port) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (g_server_fd < 0) {
        int fd = socket(AF_INET, SOCK_STREAM, 0);
        int one = 1;
        setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
        struct sockaddr_in addr;
        memset(&addr, 0, sizeof addr);
        addr.sin_family = AF_INET;
        addr.sin_port = htons((uint16_t) port);
        addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        if (fd >= 0 && bind(fd, (struct sockaddr *) &addr, sizeof addr) == 0 && listen(fd, 4) == 0) {
            g_server_fd = fd;
        } else if (fd >= 0) {
            close(fd);
        }
    }
    jboolean ok = g_server_fd >= 0;
    pthread_mutex_unlock(&g_lock);
    return ok;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeStopServer(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    if (g_server_fd >= 0) close(g_server_fd);
    g_server_fd = -1;
    for (int i = 0; i < MAX_PATHS; i++) { free(g_paths[i]); g_paths[i] = NULL; g_path_frames[i] = 0; }
    pthread_mutex_unlock(&g_lock);
}

static int find_path(const char *path) {
    for (int i = 0; i < MAX_PATHS; i++) if (g_paths[i] != NULL && strcmp(g_paths[i], path) == 0) return i;
    return -1;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeAddStreamPath(JNIEnv *env, jobject thiz, jstring path, jboolean h265) {
    (void) thiz; (void) h265;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    if (find_path(chars) < 0) {
        for (int i = 0; i < MAX_PATHS; i++) if (g_paths[i] == NULL) { g_paths[i] = strdup(chars); g_path_frames[i] = 0; break; }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeRemoveStreamPath(JNIEnv *env, jobject thiz, jstring path) {
    (void) thiz;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    int i = find_path(chars);
    if (i >= 0) { free(g_paths[i]); g_paths[i] = NULL; }
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativePushFrame(JNIEnv *env, jobject thiz, jstring path, jbyteArray data, jlong pts, jboolean key) {
    (void) thiz; (void) data; (void) pts; (void) key;
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&g_lock);
    int i = find_path(chars);
    if (i >= 0) g_path_frames[i]++;
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
}

/* ---------------- package authorization: always refuses ---------------- */

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeSetApplicationPackageName(JNIEnv *env, jobject thiz, jstring name) {
    (void) env; (void) thiz; (void) name;
}

JNIEXPORT jboolean JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeIsApplicationPackageAuthorized(JNIEnv *env, jobject thiz, jstring name) {
    (void) env; (void) thiz; (void) name;
    return JNI_FALSE;
}

/* ---------------- FFmpeg software decoder ---------------- */

typedef struct {
    AVCodecContext *ctx;
    AVPacket *pkt;
    AVFrame *frame;
} Decoder;

JNIEXPORT jboolean JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeIsFfmpegSoftwareDecoderAvailable(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return avcodec_find_decoder(AV_CODEC_ID_H264) != NULL;
}

JNIEXPORT jstring JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeFfmpegSoftwareDecoderName(JNIEnv *env, jobject thiz) {
    (void) thiz;
    return (*env)->NewStringUTF(env, "ffmpeg-" LIBAVCODEC_IDENT);
}

JNIEXPORT jlong JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeCreateFfmpegSoftwareDecoder(
    JNIEnv *env, jobject thiz, jobject surface, jboolean h265, jint width, jint height, jfloat fps,
    jboolean render_all, jint max_threads, jboolean external_gate, jboolean drop_expired) {
    (void) env; (void) thiz; (void) surface; (void) fps; (void) render_all; (void) external_gate; (void) drop_expired;
    const AVCodec *codec = avcodec_find_decoder(h265 ? AV_CODEC_ID_HEVC : AV_CODEC_ID_H264);
    if (codec == NULL) return 0;
    Decoder *d = calloc(1, sizeof(Decoder));
    d->ctx = avcodec_alloc_context3(codec);
    d->ctx->width = width;
    d->ctx->height = height;
    d->ctx->thread_count = max_threads > 0 ? max_threads : 1;
    if (avcodec_open2(d->ctx, codec, NULL) < 0) {
        avcodec_free_context(&d->ctx);
        free(d);
        return 0;
    }
    d->pkt = av_packet_alloc();
    d->frame = av_frame_alloc();
    return (jlong) (intptr_t) d;
}

/* Number of frames decoded (there is no window to draw them on the host), or a negative error. */
JNIEXPORT jint JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeDecodeFfmpegSoftwareFrame(
    JNIEnv *env, jobject thiz, jlong handle, jbyteArray data, jlong pts, jboolean render) {
    (void) thiz; (void) render;
    Decoder *d = (Decoder *) (intptr_t) handle;
    if (d == NULL) return -1;
    jsize size = (*env)->GetArrayLength(env, data);
    if (av_new_packet(d->pkt, size) < 0) return -1;
    (*env)->GetByteArrayRegion(env, data, 0, size, (jbyte *) d->pkt->data);
    d->pkt->pts = pts;
    int ret = avcodec_send_packet(d->ctx, d->pkt);
    av_packet_unref(d->pkt);
    if (ret < 0 && ret != AVERROR(EAGAIN)) return ret;
    int frames = 0;
    while (avcodec_receive_frame(d->ctx, d->frame) == 0) {
        frames++;
        av_frame_unref(d->frame);
    }
    return frames;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeFlushFfmpegSoftwareDecoder(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    Decoder *d = (Decoder *) (intptr_t) handle;
    if (d != NULL) avcodec_flush_buffers(d->ctx);
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeResetFfmpegSoftwareDecoderTiming(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz; (void) handle;
}

JNIEXPORT void JNICALL Java_com_torbenex_nativebridge_RtspNativeBridge_nativeReleaseFfmpegSoftwareDecoder(JNIEnv *env, jobject thiz, jlong handle) {
    (void) env; (void) thiz;
    Decoder *d = (Decoder *) (intptr_t) handle;
    if (d == NULL) return;
    av_frame_free(&d->frame);
    av_packet_free(&d->pkt);
    avcodec_free_context(&d->ctx);
    free(d);
}
