/*
 * Callback handed each bucket taken off the queue it is installed on.
 */
package com.garrarix.baanvm;

public interface IQueueListener {

    public void onReceive(IBucket bucket);

}
