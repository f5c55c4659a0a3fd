/*
 * Checks that QueueListenerDaemon.stopAll ends the listener threads and frees their queues for new
 * listeners. Also checks that dispatching an event to a queue with no listener throws.
 */
package com.garrarix.baanvm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;

public class QueueListenerDaemonTest
{
	@Test
	public void stopAllEndsTheListenersAndFreesTheirQueues() throws Exception
	{
		final LinkedBlockingQueue<Thread> daemons = new LinkedBlockingQueue<Thread>();
		IBaanVM vm = new BaanVMImpl();
		vm.installListener(30, b -> daemons.add(Thread.currentThread()));
		vm.putBucket(30, vm.createBucket("x"));
		// The listener hands back its own thread, which is the daemon that stopAll must end.
		Thread daemon = daemons.poll(BaanVMImplTest.WAIT, SECONDS);

		QueueListenerDaemon.stopAll();
		daemon.join(10000);
		assertFalse(daemon.isAlive());
		// Installing on queue 30 again succeeds only if stopAll freed the queue.
		vm.installListener(30, b -> daemons.add(Thread.currentThread()));
	}

	@Test
	public void dispatchQueueEventNeedsAListener()
	{
		assertThrows(Exception.class, () -> QueueListenerDaemon.dispatchQueueEvent(31, 31, 0));
	}
}
