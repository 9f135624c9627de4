/*
 * Stand-in for the closed native signal processor libaccelerated.so that HeartRateNative binds.
 * Built by .ci/native.sh (run by Maven) with the machine's gcc into target/native.
 *
 * Per HeartRateNative instance it measures each frame's brightness (mean luma) and decides
 * whether a finger covers the lens (0 off, 1 possible, 2 on) from luma and red chroma. While a
 * session runs and the finger is on, brightness samples are kept; process() removes the slow
 * trend, finds the pulse peaks and gives the heart rate from the mean beat interval. Every second
 * of signal an update event is queued; autostop ends the session. A lost finger or strong motion
 * starts the signal over. Frames and motion are written to the file given to initSystem.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>

#define MAX_SAMPLES 4096
#define MAX_EVENTS 256
#define MAX_INSTANCES 32
#define WINDOW_MS 10000.0 /* heart rate window */
#define TREND_MS 500.0    /* half width of the trend removed */
#define SMOOTH_MS 50.0    /* half width of the smoothing */
#define REFRACTORY_MS 250.0
#define MIN_BPM 40.0
#define MAX_BPM 220.0
#define MOTION_LIMIT 2.0 /* rad/s of rotation that spoils the signal */

enum { EV_STARTED = 0, EV_UPDATE = 1, EV_STOPPED = 2 };

typedef struct {
    int type;
    double heartrate, duration;
} Event;

typedef struct {
    jweak owner;
    jobject callback;
    pthread_mutex_t lock;
    char path[1024];
    FILE *record;
    int active;
    double autostop;
    double t[MAX_SAMPLES], v[MAX_SAMPLES], smooth[MAX_SAMPLES], pulse[MAX_SAMPLES];
    int count;
    double lastUpdate;
    Event events[MAX_EVENTS];
    int eventCount;
} Processor;

static Processor processors[MAX_INSTANCES];
static pthread_mutex_t tableLock = PTHREAD_MUTEX_INITIALIZER;

static Processor *find(JNIEnv *env, jobject self, int create) {
    Processor *found = NULL, *slot = NULL;
    pthread_mutex_lock(&tableLock);
    for (int i = 0; i < MAX_INSTANCES && !found; i++) {
        Processor *p = &processors[i];
        if (p->owner && (*env)->IsSameObject(env, p->owner, self)) found = p;
        else if (!slot && (!p->owner || (*env)->IsSameObject(env, p->owner, NULL))) slot = p;
    }
    if (!found && create && slot) {
        /* Reuses the slot of an instance that is gone. */
        if (slot->owner) {
            (*env)->DeleteWeakGlobalRef(env, slot->owner);
            if (slot->callback) (*env)->DeleteGlobalRef(env, slot->callback);
            if (slot->record) fclose(slot->record);
            pthread_mutex_destroy(&slot->lock);
        }
        memset(slot, 0, sizeof(Processor));
        slot->owner = (*env)->NewWeakGlobalRef(env, self);
        pthread_mutexattr_t attr;
        pthread_mutexattr_init(&attr);
        pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
        pthread_mutex_init(&slot->lock, &attr);
        found = slot;
    }
    pthread_mutex_unlock(&tableLock);
    if (!found)
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"),
                         create ? "Too many HeartRateNative instances" : "initSystem was not called");
    return found;
}

/* Mean of the samples whose time lies within `half` ms of sample i. */
static double windowMean(const double *t, const double *v, int n, int i, double half) {
    double sum = 0;
    int k = 0;
    for (int j = i; j >= 0 && t[i] - t[j] <= half; j--, k++) sum += v[j];
    for (int j = i + 1; j < n && t[j] - t[i] <= half; j++, k++) sum += v[j];
    return sum / k;
}

/* Into p->pulse, the signal of the samples from index `from`: smoothed brightness less its trend. */
static int pulseSignal(Processor *p, int from) {
    int n = p->count - from;
    const double *t = p->t + from, *v = p->v + from;
    for (int i = 0; i < n; i++) p->smooth[i] = windowMean(t, v, n, i, SMOOTH_MS);
    for (int i = 0; i < n; i++) p->pulse[i] = p->smooth[i] - windowMean(t, p->smooth, n, i, TREND_MS);
    return n;
}

static double duration(Processor *p) {
    return p->count > 0 ? (p->t[p->count - 1] - p->t[0]) / 1000.0 : 0;
}

/* Heart rate of the last WINDOW_MS of signal, 0 while fewer than four beats are found. */
static double heartrate(Processor *p) {
    if (p->count < 3) return 0;
    int from = p->count - 1;
    while (from > 0 && p->t[p->count - 1] - p->t[from - 1] <= WINDOW_MS) from--;
    int n = pulseSignal(p, from);
    const double *t = p->t + from, *s = p->pulse;
    double first = -1, last = -1;
    int beats = 0;
    for (int i = 0; i < n; i++) {
        if (s[i] <= 0) continue;
        int peak = 1;
        for (int j = i - 1; peak && j >= 0 && t[i] - t[j] <= REFRACTORY_MS; j--) peak = s[j] < s[i];
        for (int j = i + 1; peak && j < n && t[j] - t[i] <= REFRACTORY_MS; j++) peak = s[j] <= s[i];
        /* Peaks at the window's edges are not whole beats yet. */
        if (!peak || t[i] - t[0] < REFRACTORY_MS || t[n - 1] - t[i] < REFRACTORY_MS) continue;
        if (first < 0) first = t[i];
        last = t[i];
        beats++;
    }
    if (beats < 4) return 0;
    double bpm = 60000.0 * (beats - 1) / (last - first);
    return bpm < MIN_BPM || bpm > MAX_BPM ? 0 : bpm;
}

static jobject newState(JNIEnv *env, double hr, double dur) {
    jclass cls = (*env)->FindClass(env, "com/tellalio/android/heartrate2020/SignalProcessorState");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(DD)V");
    return (*env)->NewObject(env, cls, init, hr, dur);
}

static jobject newEvent(JNIEnv *env, const Event *e) {
    jclass cls = (*env)->FindClass(env, "com/tellalio/android/heartrate2020/SessionEvent");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>",
                                         "(ILcom/tellalio/android/heartrate2020/SignalProcessorState;)V");
    jobject state = e->type == EV_STARTED ? NULL : newState(env, e->heartrate, e->duration);
    return (*env)->NewObject(env, cls, init, e->type, state);
}

/* Queues an event (called with the lock held) and hands it to a registered callback. */
static void emit(JNIEnv *env, Processor *p, int type) {
    Event e = {type, type == EV_STARTED ? 0 : heartrate(p), type == EV_STARTED ? 0 : duration(p)};
    if (p->eventCount < MAX_EVENTS) p->events[p->eventCount++] = e;
    if (p->callback) {
        jclass cls = (*env)->GetObjectClass(env, p->callback);
        jmethodID m = (*env)->GetMethodID(env, cls, "onSessionEvent", "(Lcom/tellalio/android/heartrate2020/SessionEvent;)V");
        (*env)->CallVoidMethod(env, p->callback, m, newEvent(env, &e));
    }
}

static void stop(JNIEnv *env, Processor *p) {
    if (!p->active) return;
    emit(env, p, EV_STOPPED);
    p->active = 0;
    if (p->record) fclose(p->record);
    p->record = NULL;
}

/* Finger state from mean luma and mean red chroma (Cr, 128 is neutral). */
static int fingerState(double y, double cr) {
    double red = cr - 128;
    if (red < 8) return 0;
    if (red < 20 || y < 50) return 1;
    return 2;
}

static int ingest(JNIEnv *env, jobject self, double y, double cr, jlong timestamp) {
    Processor *p = find(env, self, 0);
    if (!p) return 0;
    int finger = fingerState(y, cr);
    pthread_mutex_lock(&p->lock);
    if (p->active) {
        if (p->record) fprintf(p->record, "frame %lld %.3f %.3f %d\n", (long long) timestamp, y, cr, finger);
        if (finger != 2) {
            p->count = 0;
        } else {
            if (p->count == MAX_SAMPLES) {
                memmove(p->t, p->t + 1, sizeof(double) * (MAX_SAMPLES - 1));
                memmove(p->v, p->v + 1, sizeof(double) * (MAX_SAMPLES - 1));
                p->count--;
            }
            if (p->count == 0) p->lastUpdate = (double) timestamp;
            p->t[p->count] = (double) timestamp;
            p->v[p->count++] = y;
            if (timestamp - p->lastUpdate >= 1000) {
                p->lastUpdate = (double) timestamp;
                emit(env, p, EV_UPDATE);
                if (p->autostop > 0 && duration(p) >= p->autostop) stop(env, p);
            }
        }
    }
    pthread_mutex_unlock(&p->lock);
    return finger;
}

static double planeMean(const jbyte *b, jsize len, int w, int h, int rowStride, int pixelStride) {
    double sum = 0;
    long n = 0;
    for (int r = 0; r < h; r++)
        for (int c = 0; c < w; c++) {
            long i = (long) r * rowStride + (long) c * pixelStride;
            if (i >= len) continue;
            sum += (unsigned char) b[i];
            n++;
        }
    return n ? sum / n : 0;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_initSystem(JNIEnv *env, jobject self, jstring path) {
    Processor *p = find(env, self, 1);
    if (!p) return;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(p->path, sizeof(p->path), "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

JNIEXPORT jint JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestFrameNativeYUV(
    JNIEnv *env, jobject self, jbyteArray yb, jbyteArray ub, jbyteArray vb, jint width, jint height,
    jint stride, jint uvRowStride, jint uvPixelStride, jlong timestamp) {
    jbyte *y = (*env)->GetByteArrayElements(env, yb, NULL);
    jbyte *v = (*env)->GetByteArrayElements(env, vb, NULL);
    double luma = planeMean(y, (*env)->GetArrayLength(env, yb), width, height, stride, 1);
    double cr = planeMean(v, (*env)->GetArrayLength(env, vb), width / 2, height / 2, uvRowStride, uvPixelStride);
    (*env)->ReleaseByteArrayElements(env, yb, y, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, vb, v, JNI_ABORT);
    return ingest(env, self, luma, cr, timestamp);
}

/* A decoded frame: the luma plane, then interleaved Cb/Cr rows (NV12) when the buffer holds them. */
JNIEXPORT jint JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestFrameNative(
    JNIEnv *env, jobject self, jbyteArray buffer, jint width, jint height, jint stride, jlong timestamp) {
    jsize len = (*env)->GetArrayLength(env, buffer);
    jbyte *b = (*env)->GetByteArrayElements(env, buffer, NULL);
    long lumaSize = (long) stride * height;
    double luma = planeMean(b, len, width, height, stride, 1);
    double cr = len >= lumaSize * 3 / 2 ? planeMean(b + lumaSize + 1, len - lumaSize - 1, width / 2, height / 2, stride, 2) : 128;
    (*env)->ReleaseByteArrayElements(env, buffer, b, JNI_ABORT);
    return ingest(env, self, luma, cr, timestamp);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestMotion(
    JNIEnv *env, jobject self, jfloatArray acc, jfloatArray gyro, jlong timestamp) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    float a[3] = {0}, g[3] = {0};
    (*env)->GetFloatArrayRegion(env, acc, 0, (*env)->GetArrayLength(env, acc) < 3 ? (*env)->GetArrayLength(env, acc) : 3, a);
    (*env)->GetFloatArrayRegion(env, gyro, 0, (*env)->GetArrayLength(env, gyro) < 3 ? (*env)->GetArrayLength(env, gyro) : 3, g);
    pthread_mutex_lock(&p->lock);
    if (p->active) {
        if (p->record)
            fprintf(p->record, "motion %lld %.4f %.4f %.4f %.4f %.4f %.4f\n", (long long) timestamp, a[0], a[1], a[2], g[0], g[1], g[2]);
        if (sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]) > MOTION_LIMIT) p->count = 0;
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT jobject JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_process(JNIEnv *env, jobject self) {
    Processor *p = find(env, self, 0);
    if (!p) return NULL;
    pthread_mutex_lock(&p->lock);
    double hr = heartrate(p), dur = duration(p);
    pthread_mutex_unlock(&p->lock);
    return newState(env, hr, dur);
}

/* The last `length` values of the pulse signal (channel 0) or of the brightness (other channels),
 * zeros in front while fewer are kept. */
JNIEXPORT jdoubleArray JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_chartSignal(
    JNIEnv *env, jobject self, jint length, jint channel) {
    Processor *p = find(env, self, 0);
    if (!p) return NULL;
    jdoubleArray result = (*env)->NewDoubleArray(env, length < 0 ? 0 : length);
    pthread_mutex_lock(&p->lock);
    int n = p->count < length ? p->count : length;
    if (n > 0) {
        int from = p->count - n;
        if (channel == 0) pulseSignal(p, from);
        (*env)->SetDoubleArrayRegion(env, result, length - n, n, channel == 0 ? p->pulse : p->v + from);
    }
    pthread_mutex_unlock(&p->lock);
    return result;
}

JNIEXPORT jobject JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_fetchSessionEvents(JNIEnv *env, jobject self) {
    Processor *p = find(env, self, 0);
    if (!p) return NULL;
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    Event events[MAX_EVENTS];
    pthread_mutex_lock(&p->lock);
    int n = p->eventCount;
    memcpy(events, p->events, sizeof(Event) * n);
    p->eventCount = 0;
    pthread_mutex_unlock(&p->lock);
    for (int i = 0; i < n; i++) (*env)->CallBooleanMethod(env, list, add, newEvent(env, &events[i]));
    return list;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_registerCallback(JNIEnv *env, jobject self, jobject callback) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    pthread_mutex_lock(&p->lock);
    if (p->callback) (*env)->DeleteGlobalRef(env, p->callback);
    p->callback = (*env)->NewGlobalRef(env, callback);
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_unregisterCallback(JNIEnv *env, jobject self, jobject callback) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    pthread_mutex_lock(&p->lock);
    if (p->callback && (*env)->IsSameObject(env, p->callback, callback)) {
        (*env)->DeleteGlobalRef(env, p->callback);
        p->callback = NULL;
    }
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_reset(JNIEnv *env, jobject self) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    pthread_mutex_lock(&p->lock);
    p->count = 0;
    p->eventCount = 0;
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_startSession(JNIEnv *env, jobject self, jdouble autostop) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    pthread_mutex_lock(&p->lock);
    if (p->record) fclose(p->record);
    p->record = fopen(p->path, "w");
    p->active = 1;
    p->autostop = autostop;
    p->count = 0;
    emit(env, p, EV_STARTED);
    pthread_mutex_unlock(&p->lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_stopSession(JNIEnv *env, jobject self, jboolean explicit) {
    Processor *p = find(env, self, 0);
    if (!p) return;
    pthread_mutex_lock(&p->lock);
    stop(env, p);
    pthread_mutex_unlock(&p->lock);
}
