/* Stand-in for the Windows native support library MBNTVSUP (not available): plain JNI replacement, only the two entry points this library calls. */
/*
 * collectThreadSID: the security identifier of the user the calling thread runs as, in the binary
 * SID layout (revision, sub-authority count, 6-byte big-endian identifier authority, 32-bit
 * little-endian sub-authorities). Here the user is the process's Unix user, given the SID the
 * Unix-user convention uses: S-1-22-1-<uid>.
 * getPhysicalProcessorCountNative: the processors online, from sysconf.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jbyteArray JNICALL Java_com_ralrerix_webapi_CDSSXMLServerSession_collectThreadSID(JNIEnv *env, jobject self)
{
	unsigned int sub[2] = { 1, (unsigned int) getuid() };
	jbyte sid[8 + 4 * 2] = { 1, 2, 0, 0, 0, 0, 0, 22 };
	int i, k;
	jbyteArray out;
	for (i = 0; i < 2; i++)
		for (k = 0; k < 4; k++)
			sid[8 + 4 * i + k] = (jbyte) ((sub[i] >> (8 * k)) & 0xFF);
	out = (*env)->NewByteArray(env, (jsize) sizeof sid);
	if (out != NULL)
		(*env)->SetByteArrayRegion(env, out, 0, (jsize) sizeof sid, sid);
	return out;
}

JNIEXPORT jint JNICALL Java_com_ralrerix_webapi_LicenseInfo_getPhysicalProcessorCountNative(JNIEnv *env, jobject self)
{
	long n = sysconf(_SC_NPROCESSORS_ONLN);
	return (jint) (n > 0 ? n : 0);
}
