/*
 * Drives DispatchMethodListener end to end. Calls are encoded with HostExample.encodeCall and put
 * on the dispatch queue, and replies are read from the return queue. The static methods record and
 * throwing are the targets that get invoked. The queues, the VM and the listeners are static and
 * shared by all tests, so each test reads back only the records and replies that its own calls
 * produce.
 */
package com.garrarix.baanvm;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import java.util.concurrent.LinkedBlockingQueue;
import org.junit.BeforeClass;
import org.junit.Test;

public class DispatchMethodListenerTest
{
	private static final int DISPATCH_QUEUE = 10;
	private static final int RETURN_QUEUE   = 11;

	private static final LinkedBlockingQueue<String> s_calls   = new LinkedBlockingQueue<String>();
	private static final LinkedBlockingQueue<IBucket> s_replies = new LinkedBlockingQueue<IBucket>();
	private static final IBaanVM s_vm = new BaanVMImpl();
	/**
	 * Written by the dispatch thread and read by the test thread, hence volatile.
	 */
	private static volatile Thread s_caller;

	// The methods called through the dispatch queue; the README's example calls record too.
	public static void record(int i, double d, String s)
	{
		System.out.println("record(" + i + ", " + d + ", " + s + ")");
		s_caller = Thread.currentThread();
		s_calls.add(i + " " + d + " " + s);
	}

	public static void throwing(int i)
	{
		throw new IllegalStateException("throwing(" + i + ")");
	}

	@BeforeClass
	public static void startDispatch() throws Throwable
	{
		DispatchMethodListener.start(DISPATCH_QUEUE);
		s_vm.installListener(RETURN_QUEUE, s_replies::add);
	}

	private static void call(int p_version, int p_syncMode, String p_method, String... p_params)
	{
		// Process numbers 5 and 6 come back as the reply's type "5:6", which reply() checks.
		byte[] call = HostExample.encodeCall(p_version, RETURN_QUEUE, 5, 6, p_syncMode,
		                                     DispatchMethodListenerTest.class.getName(), p_method, p_params);
		s_vm.putBucket(DISPATCH_QUEUE, s_vm.createBucket(call));
	}

	private static String reply() throws InterruptedException
	{
		Bucket reply = (Bucket) s_replies.poll(BaanVMImplTest.WAIT, SECONDS);
		assertEquals("5:6", reply.getBucketType());
		return new String(reply.getBucket());
	}

	@Test
	public void synchronousCallGetsItsValuesAndRepliesOk() throws Exception
	{
		call(2, 1, "record", "i:7", "d:2.5", "s:abc");
		assertEquals("7 2.5 abc", s_calls.poll(BaanVMImplTest.WAIT, SECONDS));
		assertEquals("0", reply());
	}

	@Test
	public void failedCallRepliesNotOkUnlessAsynchronous() throws Exception
	{
		call(2, 1, "missing", "i:1");
		// With sync mode 1, a missing method and a thrown exception both reply "-1". With mode 0
		// the reply is "0" even though the method throws.
		assertEquals("-1", reply());
		call(2, 1, "throwing", "i:1");
		assertEquals("-1", reply());
		call(2, 0, "throwing", "i:1");
		assertEquals("0", reply());
	}

	@Test
	public void version1CallRunsWithoutReply() throws Exception
	{
		call(1, 0, "record", "i:1", "d:0.5", "s:v1");
		assertEquals("1 0.5 v1", s_calls.poll(BaanVMImplTest.WAIT, SECONDS));
		// Waits for the thread that ran record to end, so the call has finished before the queues
		// are checked. Version 1 carries no return queue, so no reply must arrive.
		s_caller.join(10000);
		assertEquals(-4, Queue.bvmGetBucket(0, new Bucket()));
		assertTrue(s_replies.isEmpty());
	}

	@Test
	public void unknownParameterTypeIsNamed()
	{
		byte[] call = HostExample.encodeCall(1, 0, 0, 0, 0, "C", "m", new String[] {"i:7"});
		// A single "i:7" parameter ends the call with its type byte and a 4-byte int. The type
		// byte therefore sits 5 bytes from the end, and here it is overwritten with the unknown
		// code 9.
		call[call.length - 5] = 9;
		Exception e = assertThrows(IllegalArgumentException.class, () -> new MethodCall(new Bucket(call)));
		assertTrue(e.getMessage(), e.getMessage().contains("(9)"));
	}
}
