/*
 * Checks through BaanVMImpl that a listener gets buckets in put order with payload and type
 * intact, that a queue takes one listener only, and that a throwing listener goes on receiving.
 */
package com.garrarix.baanvm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;

public class BaanVMImplTest
{
	static final int WAIT = 10;

	@Test
	public void listenerReceivesBucketsInOrder() throws Exception
	{
		final LinkedBlockingQueue<IBucket> received = new LinkedBlockingQueue<IBucket>();
		IBaanVM vm = new BaanVMImpl();
		vm.installListener(20, received::add);
		assertEquals(0, vm.putBucket(20, vm.createBucket("first")));
		assertEquals(0, vm.putBucket(20, vm.createBucket(new byte[] {1, 0, 2}, "raw")));

		// poll gives null after WAIT seconds, so a lost bucket fails the test instead of hanging
		// it.
		Bucket first = (Bucket) received.poll(WAIT, SECONDS);
		assertArrayEquals("first".getBytes(), first.getBucket());
		assertNull(first.getBucketType());
		Bucket second = (Bucket) received.poll(WAIT, SECONDS);
		assertArrayEquals(new byte[] {1, 0, 2}, second.getBucket());
		assertEquals("raw", second.getBucketType());

		// Queue 20 already has a listener, so installing a second one must throw.
		assertThrows(Exception.class, () -> vm.installListener(20, received::add));
	}

	@Test
	public void listenerKeepsReceivingAfterItThrows() throws Exception
	{
		final LinkedBlockingQueue<IBucket> received = new LinkedBlockingQueue<IBucket>();
		IBaanVM vm = new BaanVMImpl();
		vm.installListener(21, b -> {
			if ("bad".equals(new String(b.getBucket()))) throw new IllegalStateException("bad bucket");
			received.add(b);
		});
		// The exception for "bad" must not end the listener: the test passes only if "next" still
		// arrives.
		vm.putBucket(21, vm.createBucket("bad"));
		vm.putBucket(21, vm.createBucket("next"));
		assertArrayEquals("next".getBytes(), received.poll(WAIT, SECONDS).getBucket());
	}
}
