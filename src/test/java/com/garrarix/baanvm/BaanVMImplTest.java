package com.garrarix.baanvm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;

public class BaanVMImplTest
{
	// A missed wake-up costs a daemon up to 30 seconds; a reply passes two daemons.
	static final int WAIT = 70;

	@Test
	public void listenerReceivesBucketsInOrder() throws Exception
	{
		final LinkedBlockingQueue<IBucket> received = new LinkedBlockingQueue<IBucket>();
		IBaanVM vm = new BaanVMImpl();
		vm.installListener(20, received::add);
		assertEquals(0, vm.putBucket(20, vm.createBucket("first")));
		assertEquals(0, vm.putBucket(20, vm.createBucket(new byte[] {1, 0, 2}, "raw")));

		Bucket first = (Bucket) received.poll(WAIT, SECONDS);
		assertArrayEquals("first".getBytes(), first.getBucket());
		assertNull(first.getBucketType());
		Bucket second = (Bucket) received.poll(WAIT, SECONDS);
		assertArrayEquals(new byte[] {1, 0, 2}, second.getBucket());
		assertEquals("raw", second.getBucketType());

		assertThrows(Exception.class, () -> vm.installListener(20, received::add));
	}
}
