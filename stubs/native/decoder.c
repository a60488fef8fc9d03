/*
 * Stand-in for libdecoder, the Cyberix scanner's native decoder library, which can't be had here.
 * decode and decodeDM hand the picture to zxing through decoder.ZxingBridge (Java); evaluate
 * computes the sharpness score of a region itself. Built by build/native.sh with the JDK's JNI
 * headers, for the machine it runs on.
 */
#include <jni.h>
#include <stdlib.h>

/* The Y plane band the caller points at goes to the bridge method of that name. */
static jstring bridge(JNIEnv *env, const char *method, jbyteArray yuv, jint offset, jint width, jint height, jint stride) {
    jclass bridgeClass = (*env)->FindClass(env, "decoder/ZxingBridge");
    if (bridgeClass == NULL) {
        return NULL;
    }
    jmethodID decode = (*env)->GetStaticMethodID(env, bridgeClass, method, "([BIIII)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, bridgeClass, decode, yuv, offset, width, height, stride);
}

/*
 * A 1-D barcode in the rows [offset / width, + rows) of the frame: its text, or null. The
 * symbology found is left in the decoder's field "symbology" (2 for Code 128, else Code 39).
 */
JNIEXPORT jstring JNICALL Java_com_cyberix_vinscanner_Decoder_decode(JNIEnv *env, jobject self, jbyteArray yuv,
        jint offset, jint width, jint rows, jint minimumWidth, jint step) {
    jstring text = bridge(env, "decode1D", yuv, offset, width, rows, width);
    if (text != NULL) {
        jclass bridgeClass = (*env)->FindClass(env, "decoder/ZxingBridge");
        jint symbology = (*env)->GetStaticIntField(env, bridgeClass, (*env)->GetStaticFieldID(env, bridgeClass, "lastSymbology", "I"));
        (*env)->SetIntField(env, self, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "symbology", "I"), symbology);
    }
    return text;
}

/* The mean absolute horizontal difference of the region's luminance: 0 for a blank picture. */
JNIEXPORT jint JNICALL Java_com_cyberix_vinscanner_Decoder_evaluate(JNIEnv *env, jobject self, jbyteArray yuv,
        jint offset, jint width, jint rows, jint stride) {
    jsize length = (*env)->GetArrayLength(env, yuv);
    if (width < 2 || rows < 1 || offset < 0 || offset + (rows - 1) * stride + width > length) {
        return 0;
    }
    jbyte *pixels = (*env)->GetByteArrayElements(env, yuv, NULL);
    long sum = 0;
    for (jint row = 0; row < rows; row++) {
        const unsigned char *line = (const unsigned char *) pixels + offset + row * stride;
        for (jint x = 1; x < width; x++) {
            sum += abs((int) line[x] - (int) line[x - 1]);
        }
    }
    (*env)->ReleaseByteArrayElements(env, yuv, pixels, JNI_ABORT);
    return (jint) (sum / ((long) rows * (width - 1)));
}

/* A Data Matrix code in a grey picture of width x height: its text, or null. */
JNIEXPORT jstring JNICALL Java_com_cyberix_vinscanner_Decoder_decodeDM(JNIEnv *env, jobject self, jbyteArray grey,
        jint width, jint height, jint x, jint y) {
    return bridge(env, "decodeDataMatrix", grey, y * width + x, width, height, width);
}
