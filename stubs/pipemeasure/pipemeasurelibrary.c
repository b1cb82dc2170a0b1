/*
 * Stand-in for libpipemeasurelibrary (the vendor's native pipe-measurement library, which can't be
 * had). Only the functions com.alratia.pipemeasurelibrary.handler.PipeHandlerUtil declares, with
 * plain geometry instead of the image analysis:
 *  - calibrateCameraView keeps the scale mmLen / mmPix (mm per pixel) and returns mmLen;
 *  - initMeasure keeps the picture path; measurePipeDiameter returns twice the laser distance and
 *    getMeasurePipeDiameterRedPoint the two laser points of a centred 1280 x 720 picture, for each of the three;
 *  - measureWaterLevel gives a water line across the pipe at a quarter of the radius;
 *  - measureCrackLength, measureLocalDeformation, measureAreaLoss, calculateCenter and
 *    GenerateGuides compute from the points and numbers given (lengths in mm through the scale).
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *   pipemeasurelibrary.c -lm -o libpipemeasurelibrary.so
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define FN(name) Java_com_alratia_pipemeasurelibrary_handler_PipeHandlerUtil_##name

static double g_scale = 1.0; /* mm per pixel */
static char g_picture[1024];

static jobject new_vector(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/Vector");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void vector_add(JNIEnv *env, jobject vector, jobject item) {
    jclass cls = (*env)->GetObjectClass(env, vector);
    (*env)->CallBooleanMethod(env, vector, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), item);
    (*env)->DeleteLocalRef(env, item);
}

static jobject new_point2d(JNIEnv *env, double x, double y) {
    jclass cls = (*env)->FindClass(env, "com/alratia/pipemeasurelibrary/bean/Point2d");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DD)V"), x, y);
}

static jobject new_point2f(JNIEnv *env, double x, double y, double r) {
    jclass cls = (*env)->FindClass(env, "com/alratia/pipemeasurelibrary/bean/Point2F");
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(DDD)V"), x, y, r);
}

/* Copies up to max points of a Vector<Point> into xs/ys; returns the count. */
static int read_points(JNIEnv *env, jobject vector, double *xs, double *ys, int max) {
    if (vector == NULL) return 0;
    jclass vcls = (*env)->GetObjectClass(env, vector);
    jint size = (*env)->CallIntMethod(env, vector, (*env)->GetMethodID(env, vcls, "size", "()I"));
    jmethodID get = (*env)->GetMethodID(env, vcls, "get", "(I)Ljava/lang/Object;");
    int n = 0;
    for (jint i = 0; i < size && n < max; i++) {
        jobject p = (*env)->CallObjectMethod(env, vector, get, i);
        if (p == NULL) continue;
        jclass pcls = (*env)->GetObjectClass(env, p);
        xs[n] = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pcls, "x", "I"));
        ys[n] = (*env)->GetIntField(env, p, (*env)->GetFieldID(env, pcls, "y", "I"));
        n++;
        (*env)->DeleteLocalRef(env, p);
    }
    return n;
}

JNIEXPORT jdouble JNICALL FN(calibrateCameraView)(JNIEnv *env, jobject self, jdouble mmPix, jdouble mmLen) {
    if (mmPix > 0 && mmLen > 0) g_scale = mmLen / mmPix;
    return mmLen;
}

JNIEXPORT void JNICALL FN(initMeasure)(JNIEnv *env, jobject self, jstring filePath) {
    g_picture[0] = 0;
    if (filePath == NULL) return;
    const char *path = (*env)->GetStringUTFChars(env, filePath, NULL);
    strncpy(g_picture, path, sizeof(g_picture) - 1);
    g_picture[sizeof(g_picture) - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, filePath, path);
}

JNIEXPORT jobject JNICALL FN(measureWaterLevel)(JNIEnv *env, jobject self, jdouble radius) {
    /* Centre (640, 360); the water line lies a quarter radius below it, across the pipe. */
    double r = radius / g_scale, y = 360 + r / 2, half = sqrt(r * r - (r / 2) * (r / 2));
    jobject points = new_vector(env);
    vector_add(env, points, new_point2d(env, 640 - half, y));
    vector_add(env, points, new_point2d(env, 640 + half, y));
    vector_add(env, points, new_point2d(env, 640, 360 + r));
    vector_add(env, points, new_point2d(env, 640, y));
    return points;
}

JNIEXPORT jdouble JNICALL FN(measurePipeDiameter)(JNIEnv *env, jobject self, jstring vertical, jstring horizontal,
                                                 jstring perpendicula, jdouble distance) {
    return distance * 2;
}

JNIEXPORT jobject JNICALL FN(getMeasurePipeDiameterRedPoint)(JNIEnv *env, jobject self) {
    /* one pair per picture (vertical, horizontal, perpendicular), as the callers read them */
    jobject points = new_vector(env);
    for (int i = 0; i < 3; i++) {
        vector_add(env, points, new_point2d(env, 540, 360));
        vector_add(env, points, new_point2d(env, 740, 360));
    }
    return points;
}

JNIEXPORT jdouble JNICALL FN(measureCrackLength)(JNIEnv *env, jobject self, jobject up, jobject down, jdouble centerOffset) {
    double xs[2048], ys[2048];
    int n = read_points(env, up, xs, ys, 1024);
    n += read_points(env, down, xs + n, ys + n, 1024);
    double length = 0;
    for (int i = 1; i < n; i++) length += hypot(xs[i] - xs[i - 1], ys[i] - ys[i - 1]);
    return length * g_scale;
}

JNIEXPORT jobject JNICALL FN(calculateCenter)(JNIEnv *env, jobject self, jdouble width, jint split, jdouble angle,
                                             jint offsetX, jint offsetY, jdouble x, jdouble y, jdouble centerOffset) {
    jclass cls = (*env)->FindClass(env, "com/alratia/pipemeasurelibrary/bean/CalculateCenter");
    jobject center = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetDoubleField(env, center, (*env)->GetFieldID(env, cls, "x", "D"), x + offsetX + centerOffset * cos(angle));
    (*env)->SetDoubleField(env, center, (*env)->GetFieldID(env, cls, "y", "D"), y + offsetY + centerOffset * sin(angle));
    return center;
}

/* Largest distance of the points from their centroid against the radius, in percent. */
JNIEXPORT jdouble JNICALL FN(measureLocalDeformation)(JNIEnv *env, jobject self, jobject vertPnts, jdouble radius) {
    double xs[1024], ys[1024], cx = 0, cy = 0, far = 0;
    int n = read_points(env, vertPnts, xs, ys, 1024);
    if (n == 0 || radius <= 0) return 0;
    for (int i = 0; i < n; i++) { cx += xs[i] / n; cy += ys[i] / n; }
    for (int i = 0; i < n; i++) far = fmax(far, hypot(xs[i] - cx, ys[i] - cy) * g_scale);
    return fabs(far - radius) / radius * 100;
}

/* Polygon area (shoelace) against the pipe section, in percent; 0 below the threshold. */
JNIEXPORT jdouble JNICALL FN(measureAreaLoss)(JNIEnv *env, jobject self, jobject vertPnts, jdouble radius, jdouble threshhold) {
    double xs[1024], ys[1024], area = 0;
    int n = read_points(env, vertPnts, xs, ys, 1024);
    if (n < 3 || radius <= 0) return 0;
    for (int i = 0; i < n; i++) area += xs[i] * ys[(i + 1) % n] - xs[(i + 1) % n] * ys[i];
    double percent = fabs(area) / 2 * g_scale * g_scale / (M_PI * radius * radius) * 100;
    return percent < threshhold ? 0 : percent;
}

/* Guide circles every tenth of the length along the angle from (x + dx, y + dy). */
JNIEXPORT jobject JNICALL FN(GenerateGuides)(JNIEnv *env, jobject self, jdouble x, jdouble y, jint length, jdouble radius,
                                            jint dx, jint dy, jdouble angle) {
    jobject guides = new_vector(env);
    double r = radius / g_scale, step = length / 10.0 / g_scale;
    for (int i = 0; i <= 10; i++) {
        vector_add(env, guides, new_point2f(env, x + dx + i * step * sin(angle), y + dy + i * step * cos(angle), r));
    }
    return guides;
}
