/*
 * The host-side contract: make buckets, install a listener on a numbered queue, put buckets on
 * queues and log messages.
 */
package com.garrarix.baanvm;

public interface IBaanVM {

    public IBucket createBucket();

    public IBucket createBucket(String s);

    public IBucket createBucket(byte[] data);

    public IBucket createBucket(String s, String p_strBucketType);

    public IBucket createBucket(byte[] data, String p_strBucketType);

    public void installListener(int queueId, IQueueListener listener) throws Exception;

    public void logMessage(String s, int class_id);

    /**
     * The tests expect 0 when the bucket is put on the queue.
     */
    public int putBucket(int queueId, IBucket bucket);

}
