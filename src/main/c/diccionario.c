/*
 * Native part of the dictionary engine (library "Diccionario"), called by
 * com.bravero.diccionario.BLogicaBuscar: the byte size of the bundled index
 * assets/bcodd.otfei, the key that app.util.ConfigCodec uses for the words sent
 * to the dictionary server, and the feature flags of this dictionary.
 */
#include <jni.h>

/* Must equal the byte size of src/main/assets/bcodd.otfei. */
#define INDEX_SIZE "809"

#define CODEC_KEY "K7q-dicc-2f9Lw"

#define CONFIG_JSON "{\"listaPantallaCompleta\":true,\"tieneCifrado\":false," \
    "\"tieneLemario\":false,\"subirNoExiste\":true,\"tieneSinonimos\":true," \
    "\"tieneFastIndex\":true}"

JNIEXPORT jstring JNICALL
Java_com_bravero_diccionario_BLogicaBuscar_invokeNativeFunction4(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, INDEX_SIZE);
}

JNIEXPORT jstring JNICALL
Java_com_bravero_diccionario_BLogicaBuscar_invokeNativeFunction5(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, CODEC_KEY);
}

JNIEXPORT jstring JNICALL
Java_com_bravero_diccionario_BLogicaBuscar_invokeNativeFunction6(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, CONFIG_JSON);
}
