/*
 * Runs one thread per queue id that fetches buckets through the native bvmGetBucket and hands each
 * one to its IQueueListener. A static table maps queue ids to daemons. installListener registers
 * the queue natively, then adds and starts a daemon, and refuses a second daemon for the same id.
 * dispatchQueueEvent signals a queue's daemon, which lets its loop retry a fetch that returned -4.
 * A daemon removes itself from the table when its loop ends, and stopAll interrupts every
 * registered daemon.
 */
package com.garrarix.baanvm;

import java.util.Enumeration;
import java.util.Hashtable;

class QueueListenerDaemon extends Thread {

  private static Hashtable listeners;
  private IQueueListener listener;
  private int            queueId;
  private int            bucketSyncCount;

  public static synchronized void installListener
        (int queueId, IQueueListener listener)
        throws Exception {
    int ret;
    // Native registration runs before the duplicate check, so a second install for the same id
    // still calls bvmInstallListener before the exception is thrown.
    if ((ret = Queue.bvmInstallListener (queueId)) != 0) {
        throw new Exception
              ("bvmInstallListener(" + queueId + ") ret=" + ret);
    }
    else {
        // The table is created on first use. Every access to it goes through static synchronized
        // methods, so all of them share the class lock.
        if (listeners == null) {
            listeners = new Hashtable();
        }
        Integer key = new Integer (queueId);
        QueueListenerDaemon daemon =
                (QueueListenerDaemon) listeners.get (key);
        if (daemon == null) {
            daemon = new QueueListenerDaemon (queueId, listener);
            listeners.put (key, daemon);
            daemon.start();
            Queue.LogMessage ("QueueListener on Queue: "
                              + queueId + " installed", 0);
        }
        else {
            Queue.LogMessage ("QueueListener on Queue: "
                              + queueId + " already installed", 0);
            throw new Exception ("QueueListener on Queue: "
                              + queueId + " already installed");
        }
    }
  }

  private static synchronized QueueListenerDaemon getListenerDaemon
        (int queueId)
  {

    QueueListenerDaemon daemon = null;
    if (listeners != null) {
        Integer key = new Integer (queueId);
        daemon = (QueueListenerDaemon) listeners.get (key);
    }

    return daemon;
  }

  private static synchronized void removeListenerDaemon (int queueId) {

    if (listeners != null) {
        Integer key = new Integer (queueId);
        listeners.remove (key);
    }
  }

  /**
   * This method is not synchronized itself: it looks up the daemon under the class lock, then
   * raises that daemon's counter under the daemon's own lock.
   */
  public static void dispatchQueueEvent
                     (int queueId, int incomingQueueId, int incomingContext)
                     throws Exception {

    QueueListenerDaemon daemon =
         QueueListenerDaemon.getListenerDaemon (queueId);
    if (daemon != null) {
        daemon.setBucketSync();
    }
    else {
        Queue.LogMessage ("QueueListenerDaemon: No QueueListener Installed on QueueId: "
                           + queueId, 0);
        throw new Exception ("dispatchQueueEvent: No QueueListener Installed on QueueId: " + queueId);
    }
  }

  public QueueListenerDaemon(int queueId, IQueueListener listener) {

    this.queueId  = queueId;
    this.listener = listener;
  }

  public void start() {

    super.start();
    // Priority is set after start, so the thread may briefly run at its inherited priority.
    setPriority(MAX_PRIORITY - 1);

  }

  public void run() {

    int           ret     = 0;
    Bucket        bucket;

    try {
        while (true) {
            // A fresh bucket on every call, so the listener keeps the one it received
            bucket     = new Bucket();
            ret = Queue.bvmGetBucket (queueId, bucket);
            // A positive return with no data is logged, and the bucket is given the text null, so
            // the listener still receives a bucket.
            if ((ret > 0) && (bucket.getBucket() == null)) {
                Queue.LogMessage ("Received NULL Bucket, while expecting bucket of size: "
                                  + ret, 0);
                bucket.setBucket ("null");
            }

			// Any non-negative return counts as a received bucket, including 0.
			if (ret >= 0) {

				Queue.LogMessage ("QueueListenerDaemon.run: invoking listener for queue " + queueId, 0);
				try {
					listener.onReceive (bucket);
				}
				catch (RuntimeException e) {
					// Only RuntimeExceptions from the listener are absorbed here; an Error ends
					// the loop through the outer catch.
					Queue.LogMessage (e.getMessage(), 1);
				}
			}
			else if ((ret == -4) &&
                     getBucketSync()) {
					// On -4 the loop waits in getBucketSync and then fetches again; any other
					// negative return, or an interrupted wait, ends the loop.
					continue;
			}
			else {
					break;
			}
		}
     }
     catch (ThreadDeath x) {
        // ThreadDeath is rethrown so a stopped thread still terminates; the finally block still
        // unregisters it.
        throw x;
     }
     catch (Throwable e1) {
           Queue.LogMessage (e1.getMessage(), 1);
     }
     finally {
         Queue.LogMessage ("QueueListenerDaemon: Queue: " + queueId
                           + " Listener Stopped (ret="
                           + ret + ")", 0);
         // Unregistering lets a later installListener create a new daemon for this queue id.
         removeListenerDaemon (queueId);
     }
  }


  public synchronized void setBucketSync() {

    // A counter is used rather than a wait-only signal, so a signal sent while the loop is not
    // waiting is not lost.
    bucketSyncCount++;
    notify();
  }

  public synchronized boolean getBucketSync() {

		try {
			// wait for 30 seconds, unless a bucket was signalled since the last wait
			if (bucketSyncCount == 0) {
				wait(30000);
			}
			// All pending signals are consumed at once, and true is returned after a timeout as
			// well, so the loop retries at least every 30 seconds.
			bucketSyncCount = 0;
			return true;
		} catch (InterruptedException e) {
			Queue.LogMessage("QueueListenerDaemon: wait() interrupted for QueueId: " + queueId, 0);
		}
      	return false;
  }

  public static synchronized void stopAll() {
    Queue.LogMessage("QueueListenerDaemon: stop all Java Threads", 0);
    if (listeners != null) {
        Enumeration daemons = listeners.elements();
        // Interrupting makes a daemon's wait in getBucketSync fail, which ends its loop.
        while (daemons.hasMoreElements()) {
            ((QueueListenerDaemon) daemons.nextElement()).interrupt();
        }
    }
  }
}
