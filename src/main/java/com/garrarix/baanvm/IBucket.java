/*
 * The payload view of a bucket that queues and listeners pass around.
 */
package com.garrarix.baanvm;

public interface IBucket {

    public byte[] getBucket();

    public void setBucket(String s);

}
