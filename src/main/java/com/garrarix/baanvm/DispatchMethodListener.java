/*
 * Listens on a queue for dispatch buckets. start installs one instance through QueueListenerDaemon
 * and logs success, or logs the failure and rethrows it. Each received bucket is passed to a new
 * DispatchMethod whose start is then called.
 */
package com.garrarix.baanvm;

class DispatchMethodListener implements IQueueListener
{	
        public static void start(int queueId) throws Throwable 
        {
        	try 
        	{
        		QueueListenerDaemon.installListener(queueId, new DispatchMethodListener());                
        		Queue.LogMessage("DispatchMethodListener: started", 0);
        	}
        	catch (Throwable e)
        	{
        		Queue.LogMessage(e.getMessage(), 1);
            	throw e;
        	}
    	}
    	
        public  DispatchMethodListener() 
        {
    	}
    	
    	public void onReceive(IBucket ibucket)
    	{
    		// QueueListenerDaemon.run always delivers Bucket instances, which this cast relies on.
    		Bucket b = (Bucket) ibucket;
    		Queue.LogMessage("DispatchMethodListener: Dispatch Method: Start Thread", 0);
    		try 
    		{
    			new DispatchMethod(b).start();
    		}
    		catch (Throwable e) 
    		{
    			// Failures are logged and swallowed, so the daemon keeps receiving further
    			// buckets.
    			Queue.LogMessage(e.getMessage(), 1);
    		}
	}
}
