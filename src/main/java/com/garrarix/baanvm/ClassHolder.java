/*
 * Keeps a lazily created singleton that resolves classes by name and stores each resolved Class in
 * a table keyed by name, so the holder keeps a reference to each. Creating the singleton starts a
 * thread that only waits on the holder's monitor, and it returns after logging if it is
 * interrupted.
 */
package com.garrarix.baanvm;

import java.util.Dictionary;
import java.util.Hashtable;

class ClassHolder implements Runnable 
{
	private static final String COPYRIGHT = "Copyright (c) 1999 Example Software Ltd.";
		
	private static ClassHolder s_holderInstance = null;

	private final Dictionary m_classes = new Hashtable();
	private Thread m_runner = null;

	public static synchronized ClassHolder instance()
	{
		if ( s_holderInstance == null )
		{
			s_holderInstance = new ClassHolder();
		}

		return s_holderInstance;
	}

	private ClassHolder()
	{
		m_runner = new Thread(this, "ClassHolder-Thread");
		// Daemon status lets the JVM exit while this thread is still waiting.
		m_runner.setDaemon(true);
		m_runner.start();
	}

	public Class getClass(String name) throws ClassNotFoundException
	{
		Class retval = Class.forName(name);
		// A repeated name replaces the earlier entry; if Class.forName throws, nothing is stored.
		m_classes.put(name, retval);
		return retval;
	}

	public void run() 
	{
		waitForEver();
	}

	private synchronized void waitForEver() 
	{
		try 
		{
			wait();
		} 
		catch (InterruptedException e) 
		{
			Queue.LogMessage("ClassLoader.waitForEver(): wait() interrupted with: " + e, 0);
			Queue.LogMessage("ClassLoader.waitForEver(): stopped waiting",               0);
		}
	}
}
