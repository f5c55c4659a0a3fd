/*
 * Stand-in for the host VM's part of the bridge, which can't be had here: it
 * does through the package's classes what the host does through JNI, for one
 * call of a public static Java method, and no more. Not part of bjvmi.jar.
 *
 * Usage: HostExample <class> <method> [i:<int>|d:<double>|s:<string> ...]
 */
package com.garrarix.baanvm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class HostExample implements IQueueListener
{
	private static final int DISPATCH_QUEUE = 1;
	private static final int RETURN_QUEUE   = 2;

	private IBucket m_reply = null;

	public static void main(String[] argv) throws Throwable
	{
		if (argv.length < 2)
		{
			System.out.println("Usage:\n\tHostExample <class> <method> [i:<int>|d:<double>|s:<string> ...]");
			System.exit(1);
		}
		String[] params = new String[argv.length - 2];
		System.arraycopy(argv, 2, params, 0, params.length);

		IBaanVM vm = new BaanVMImpl();
		HostExample host = new HostExample();
		DispatchMethodListener.start(DISPATCH_QUEUE);
		vm.installListener(RETURN_QUEUE, host);
		vm.putBucket(DISPATCH_QUEUE, vm.createBucket(encodeCall(2, RETURN_QUEUE, 1, 2, 1, argv[0], argv[1], params)));
		IBucket reply = host.waitForReply(10000);
		QueueListenerDaemon.stopAll();
		if (reply == null)
		{
			System.out.println("No reply");
			System.exit(1);
		}
	}

	public synchronized void onReceive(IBucket p_bucket)
	{
		System.out.println("Reply: " + new String(p_bucket.getBucket()) + " (type " + ((Bucket) p_bucket).getBucketType() + ")");
		m_reply = p_bucket;
		notifyAll();
	}

	private synchronized IBucket waitForReply(long p_timeout) throws InterruptedException
	{
		if (m_reply == null) wait(p_timeout);
		return m_reply;
	}

	// A call in MethodCall's layout: version 1 has no return queue, process numbers or sync mode.
	static byte[] encodeCall(int p_version, int p_returnQueue, int p_process1, int p_process2, int p_syncMode,
	                         String p_className, String p_methodName, String[] p_params)
	{
		ByteBuffer call = ByteBuffer.allocate(65536).order(ByteOrder.nativeOrder());
		call.put((byte) p_version);
		if (p_version == 2)
		{
			call.putInt(p_returnQueue).putInt(p_process1).putInt(p_process2).put((byte) p_syncMode);
		}
		putString(call, p_className);
		putString(call, p_methodName);
		call.put((byte) p_params.length);
		for (int i = 0; i < p_params.length; i++)
		{
			String value = p_params[i].substring(2);
			if (p_params[i].startsWith("i:"))      call.put(MethodParameter.TYPE_INT).putInt(Integer.parseInt(value));
			else if (p_params[i].startsWith("d:")) call.put(MethodParameter.TYPE_DOUBLE).putDouble(Double.parseDouble(value));
			else if (p_params[i].startsWith("s:")) putString(call.put(MethodParameter.TYPE_STRING), value);
			else throw new IllegalArgumentException("HostExample: unknown parameter " + p_params[i]);
		}
		byte[] bytes = new byte[call.position()];
		call.flip();
		call.get(bytes);
		return bytes;
	}

	private static void putString(ByteBuffer call, String s)
	{
		byte[] bytes = s.getBytes();
		call.putInt(bytes.length).put(bytes);
	}
}
