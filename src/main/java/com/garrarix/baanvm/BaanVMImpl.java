/*
 * Implements IBaanVM by delegation. The createBucket overloads build Bucket objects from text or
 * bytes, each with an optional type. Listener installation goes to QueueListenerDaemon, and
 * logging and putting buckets go to Queue's native methods.
 */
package com.garrarix.baanvm;

public class BaanVMImpl implements IBaanVM {

    public IBucket createBucket() 
    {
        return new Bucket();
    }

    public IBucket createBucket(String s) 
    {
        return new Bucket(s);
    }

    public IBucket createBucket(byte[] data) 
    {
        return new Bucket(data);
    }

    public IBucket createBucket(String s, String p_strBucketType) 
    {
        return new Bucket(s, p_strBucketType);
    }

    public IBucket createBucket(byte[] data, String p_strBucketType) 
    {
        return new Bucket(data, p_strBucketType);
    }

    public void installListener(int queueId, IQueueListener listener) throws Exception
    {
        QueueListenerDaemon.installListener(queueId, listener);
    }

    public void logMessage(String s, int class_id)
    {
        Queue.LogMessage(s, class_id);
    }

    public int putBucket(int queueId, IBucket bucket)
    {
        // The cast requires a Bucket, such as one made by the createBucket methods here; any other
        // IBucket fails with ClassCastException.
        return Queue.bvmPutBucket(queueId, (Bucket) bucket);
    }

}
