/*
 * Stands in for the native "jbig" library (libjbig.so) that com.landicorp.common.jbigUtils loads:
 * its two natives do real JBIG1 work through Debian's jbigkit (libjbig-dev).
 *
 * Bitmap layout, as jbigUtils prepares and reads it: one bit per pixel, rows of width/8 bytes,
 * leftmost pixel in the top bit, planes one after another; that is jbigkit's own plane layout,
 * so bits pass through unchanged. Results go into the holder objects' fields: the encoder sets
 * native_JbgData.size, the decoder native_BmpData.width/height/planes. Both return 0 on success.
 */
#include <jni.h>
#include <string.h>
#include <jbig.h>

struct out_buf {
	unsigned char *data;
	size_t cap, len;
	int overflow;
};

static void out_bytes(unsigned char *start, size_t len, void *file)
{
	struct out_buf *out = file;

	if (out->len + len > out->cap) {
		out->overflow = 1;
		return;
	}
	memcpy(out->data + out->len, start, len);
	out->len += len;
}

static jfieldID field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

JNIEXPORT jint JNICALL Java_com_landicorp_common_jbigUtils_jbgEncoder(JNIEnv *env, jobject self,
		jobject bmpdata, jobject jbgdata)
{
	jint width = (*env)->GetIntField(env, bmpdata, field(env, bmpdata, "width", "I"));
	jint height = (*env)->GetIntField(env, bmpdata, field(env, bmpdata, "height", "I"));
	jint planes = (*env)->GetIntField(env, bmpdata, field(env, bmpdata, "planes", "I"));
	jbyteArray in = (*env)->GetObjectField(env, bmpdata, field(env, bmpdata, "buffer", "[B"));
	jbyteArray outArr = (*env)->GetObjectField(env, jbgdata, field(env, jbgdata, "buffer", "[B"));
	size_t planeSize = (size_t) ((width + 7) / 8) * height;
	struct jbg_enc_state s;
	struct out_buf out;
	unsigned char *p[256];
	jbyte *bmp;
	int i;

	if (in == NULL || outArr == NULL || width <= 0 || height <= 0 || planes < 1 || planes > 255
			|| (size_t) (*env)->GetArrayLength(env, in) < planeSize * planes)
		return -1;
	bmp = (*env)->GetByteArrayElements(env, in, NULL);
	for (i = 0; i < planes; i++)
		p[i] = (unsigned char *) bmp + planeSize * i;
	out.cap = (*env)->GetArrayLength(env, outArr);
	out.data = (unsigned char *) (*env)->GetByteArrayElements(env, outArr, NULL);
	out.len = 0;
	out.overflow = 0;

	jbg_enc_init(&s, width, height, planes, p, out_bytes, &out);
	jbg_enc_out(&s);
	jbg_enc_free(&s);

	(*env)->ReleaseByteArrayElements(env, in, bmp, JNI_ABORT);
	(*env)->ReleaseByteArrayElements(env, outArr, (jbyte *) out.data, 0);
	if (out.overflow)
		return -1;
	(*env)->SetIntField(env, jbgdata, field(env, jbgdata, "size", "I"), (jint) out.len);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_landicorp_common_jbigUtils_jbgDecoder(JNIEnv *env, jobject self,
		jobject jbgdata, jobject bmpdata)
{
	jint size = (*env)->GetIntField(env, jbgdata, field(env, jbgdata, "size", "I"));
	jbyteArray in = (*env)->GetObjectField(env, jbgdata, field(env, jbgdata, "buffer", "[B"));
	jbyteArray outArr = (*env)->GetObjectField(env, bmpdata, field(env, bmpdata, "buffer", "[B"));
	struct jbg_dec_state s;
	size_t cnt = 0, cap, done = 0, planeSize;
	jbyte *jbg, *bmp;
	int ret, planes, i;

	if (in == NULL || outArr == NULL || size < 0 || size > (*env)->GetArrayLength(env, in))
		return -1;
	jbg = (*env)->GetByteArrayElements(env, in, NULL);
	jbg_dec_init(&s);
	ret = jbg_dec_in(&s, (unsigned char *) jbg, size, &cnt);
	(*env)->ReleaseByteArrayElements(env, in, jbg, JNI_ABORT);
	if (ret != JBG_EOK) {
		jbg_dec_free(&s);
		return ret;
	}

	planes = jbg_dec_getplanes(&s);
	planeSize = jbg_dec_getsize(&s);
	cap = (*env)->GetArrayLength(env, outArr);
	bmp = (*env)->GetByteArrayElements(env, outArr, NULL);
	for (i = 0; i < planes && done < cap; i++) {
		size_t n = planeSize < cap - done ? planeSize : cap - done;
		memcpy(bmp + done, jbg_dec_getimage(&s, i), n);
		done += n;
	}
	(*env)->ReleaseByteArrayElements(env, outArr, bmp, 0);

	(*env)->SetIntField(env, bmpdata, field(env, bmpdata, "width", "I"), (jint) jbg_dec_getwidth(&s));
	(*env)->SetIntField(env, bmpdata, field(env, bmpdata, "height", "I"), (jint) jbg_dec_getheight(&s));
	(*env)->SetIntField(env, bmpdata, field(env, bmpdata, "planes", "I"), planes);
	jbg_dec_free(&s);
	return 0;
}
