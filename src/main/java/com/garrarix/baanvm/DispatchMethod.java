/*
 * Runs one bucket's static method call on its own thread, logging any Throwable's message instead
 * of letting it escape.
 */
package com.garrarix.baanvm;

class DispatchMethod extends Thread
{
	private Bucket m_bucket;

	public DispatchMethod(Bucket b)
	{
		m_bucket = b;
	}

	public void run()
	{
		try
		{
			new MethodCall(m_bucket).invokeStaticMethod();
		}
		catch (Throwable e)
		{
			Queue.LogMessage(e.getMessage(), 1);
		}
	}
}
