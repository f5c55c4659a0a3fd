package com.garrarix.baanvm;

/**
 * Bytes with a type. The native library reads and sets the two fields
 * by name when a bucket goes on or comes off a queue.
 */
public class Bucket implements IBucket {

    private byte[] m_bucket        = null;
    private String m_strBucketType = null;

    public Bucket() 
    {
    }

    public Bucket(String s) 
    {
        this(s.getBytes());
    }

    public Bucket(byte[] data) 
    {
        m_bucket = data;
    }

    public Bucket(String s, String p_strBucketType) 
    {
        this(s.getBytes(), p_strBucketType);
    }

    public Bucket(byte[] data, String p_strBucketType) 
    {
        m_bucket        = data;
        m_strBucketType = p_strBucketType;
    }

    public byte[] getBucket() 
    {
        return m_bucket;
    }

    public void setBucket(String s) 
    {
        m_bucket = s.getBytes();
    }

    public String getBucketType() 
    {
        return m_strBucketType;
    }

}
