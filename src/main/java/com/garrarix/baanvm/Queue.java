/*
 * Loads the native bridge library once, when the class is initialised, choosing its name from the
 * java.vendor property. It declares the native methods that move buckets between queues, install
 * listeners, read ints and doubles from byte arrays and log messages. A failed load is only
 * printed to standard error, so later native calls throw UnsatisfiedLinkError.
 */
package com.garrarix.baanvm;

class Queue 
{
	static 
	{
	
		try 
        {
			// Load Microsoft or other native library
			if (System.getProperty("java.vendor").indexOf("Microsoft") != -1)
            {
				System.loadLibrary("msjvm2bvm");
				// LogMessage is itself native, so it can only be called once loadLibrary has
				// succeeded.
				LogMessage("Queue: Load Library 'msjvm2bvm.dll' succeeded ", 0);
			} 
            else 
            {
				System.loadLibrary("jvm2bvm");
				LogMessage("Queue: Load Library 'jvm2bvm.dll' succeeded ", 0);
			}
		} 
        catch (UnsatisfiedLinkError e) 
        {
			System.err.println("Queue: load jvm2bvm: UnsatisfiedLinkError: " + e.toString());
			System.err.flush();
		} 
        catch (SecurityException e) 
        {
			System.err.println("Queue: load jvm2bvm: " + e.toString());
			System.err.flush();
		}
	}

    public static native int bvmGetBucket(int queueId, Bucket bucket);
    public static native int bvmPutBucket(int queueId, Bucket bucket);
    public static native int bvmInstallListener(int queueId);
	public static native int getInt(byte bucket[], int offset);
	public static native double getDouble(byte bucket[], int offset);
   	public static native void LogMessage(String msg, int class_id);
}
