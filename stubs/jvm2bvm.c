/*
 * Stand-in for the host VM's native library jvm2bvm, which implements the
 * natives of com.garrarix.baanvm.Queue. The host can't be had here: this
 * keeps its queues of buckets in memory, in the JVM's own process, and
 * wakes a queue's listener as the host does when a bucket arrives.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct Item {
	jbyte *data;      /* NULL for a bucket without bytes */
	jsize length;
	char *type;       /* UTF-8, or NULL */
	struct Item *next;
} Item;

typedef struct Fifo {
	jint queueId;
	int listened;
	Item *head, *tail;
	struct Fifo *next;
} Fifo;

static Fifo *fifos = NULL;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The queue's FIFO, made on first use; call with the lock held. */
static Fifo *fifo(jint queueId)
{
	Fifo *f;
	for (f = fifos; f != NULL; f = f->next)
		if (f->queueId == queueId)
			return f;
	f = calloc(1, sizeof(Fifo));
	f->queueId = queueId;
	f->next = fifos;
	fifos = f;
	return f;
}

static void logLine(const char *msg, jint class_id)
{
	fprintf(stderr, "jvm2bvm(%d): %s\n", (int) class_id, msg != NULL ? msg : "(null)");
	fflush(stderr);
}

static jfieldID field(JNIEnv *env, jobject bucket, const char *name, const char *sig)
{
	jclass cls = (*env)->GetObjectClass(env, bucket);
	return (*env)->GetFieldID(env, cls, name, sig);
}

JNIEXPORT jint JNICALL Java_com_garrarix_baanvm_Queue_bvmPutBucket(JNIEnv *env, jclass cls, jint queueId, jobject bucket)
{
	Item *item = calloc(1, sizeof(Item));
	jbyteArray bytes = (*env)->GetObjectField(env, bucket, field(env, bucket, "m_bucket", "[B"));
	jstring type = (*env)->GetObjectField(env, bucket, field(env, bucket, "m_strBucketType", "Ljava/lang/String;"));
	int listened;

	if (bytes != NULL) {
		item->length = (*env)->GetArrayLength(env, bytes);
		item->data = malloc(item->length + 1);
		(*env)->GetByteArrayRegion(env, bytes, 0, item->length, item->data);
	}
	if (type != NULL) {
		const char *utf = (*env)->GetStringUTFChars(env, type, NULL);
		item->type = strdup(utf);
		(*env)->ReleaseStringUTFChars(env, type, utf);
	}

	pthread_mutex_lock(&lock);
	Fifo *f = fifo(queueId);
	if (f->tail != NULL)
		f->tail->next = item;
	else
		f->head = item;
	f->tail = item;
	listened = f->listened;
	pthread_mutex_unlock(&lock);

	if (listened) {
		jclass daemon = (*env)->FindClass(env, "com/garrarix/baanvm/QueueListenerDaemon");
		if (daemon != NULL) {
			jmethodID dispatch = (*env)->GetStaticMethodID(env, daemon, "dispatchQueueEvent", "(III)V");
			if (dispatch != NULL)
				(*env)->CallStaticVoidMethod(env, daemon, dispatch, queueId, queueId, 0);
		}
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionClear(env);
			logLine("bvmPutBucket: dispatchQueueEvent threw an exception", 1);
		}
	}
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garrarix_baanvm_Queue_bvmGetBucket(JNIEnv *env, jclass cls, jint queueId, jobject bucket)
{
	pthread_mutex_lock(&lock);
	Fifo *f = fifo(queueId);
	Item *item = f->head;
	if (item != NULL) {
		f->head = item->next;
		if (f->head == NULL)
			f->tail = NULL;
	}
	pthread_mutex_unlock(&lock);

	if (item == NULL)
		return -4;

	jint length = item->length;
	if (item->data != NULL) {
		jbyteArray bytes = (*env)->NewByteArray(env, length);
		(*env)->SetByteArrayRegion(env, bytes, 0, length, item->data);
		(*env)->SetObjectField(env, bucket, field(env, bucket, "m_bucket", "[B"), bytes);
	}
	if (item->type != NULL)
		(*env)->SetObjectField(env, bucket, field(env, bucket, "m_strBucketType", "Ljava/lang/String;"),
		                       (*env)->NewStringUTF(env, item->type));
	free(item->data);
	free(item->type);
	free(item);
	return length;
}

JNIEXPORT jint JNICALL Java_com_garrarix_baanvm_Queue_bvmInstallListener(JNIEnv *env, jclass cls, jint queueId)
{
	pthread_mutex_lock(&lock);
	fifo(queueId)->listened = 1;
	pthread_mutex_unlock(&lock);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_garrarix_baanvm_Queue_getInt(JNIEnv *env, jclass cls, jbyteArray bucket, jint offset)
{
	jint value = 0;
	(*env)->GetByteArrayRegion(env, bucket, offset, sizeof(value), (jbyte *) &value);
	return value;
}

JNIEXPORT jdouble JNICALL Java_com_garrarix_baanvm_Queue_getDouble(JNIEnv *env, jclass cls, jbyteArray bucket, jint offset)
{
	jdouble value = 0;
	(*env)->GetByteArrayRegion(env, bucket, offset, sizeof(value), (jbyte *) &value);
	return value;
}

JNIEXPORT void JNICALL Java_com_garrarix_baanvm_Queue_LogMessage(JNIEnv *env, jclass cls, jstring msg, jint class_id)
{
	const char *utf = msg != NULL ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
	logLine(utf, class_id);
	if (utf != NULL)
		(*env)->ReleaseStringUTFChars(env, msg, utf);
}
