/*
 * Decodes a dispatch request from a bucket's bytes and invokes the named public static method by
 * reflection. The constructor parses at once, and the offset cursor advances as getByte, getInt,
 * getDouble and getString consume bytes. MethodParameter reads its own data through these same
 * public readers. parseOk is set only when parsing reaches the end, and invokeStaticMethod checks
 * it. For version 2 requests, a success or failure reply goes to a return queue, typed by the two
 * process ids.
 */
package com.garrarix.baanvm;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class MethodCall
{
	// Constants.
	private static final byte METHOD_DISPATCH_ENCODING_VERSION1 = 1;
	private static final byte METHOD_DISPATCH_ENCODING_VERSION2 = 2;
	
	private static final byte ASYNCHRONOUS = 0;
	private static final byte SYNCHRONOUS  = 1;
	
	private static final int SIZEOFINT    = 4;
	private static final int SIZEOFDOUBLE = 8;
	
	// Data areas.
	private boolean parseOk = false;
	private int baanvmProcess_1;
	private int baanvmProcess_2;
	private int offset = 0;
	private int returnQueue;
	
	private byte syncMode;
	private byte encodingVersion;
	private byte parameterCount;
	
	private byte  bucket[];
	private String className;
	private String methodName;
	private Object[] parameterValues;
    private Class[] parameterTypes;
    private MethodParameter parameters[];
	
	
	public MethodCall(Bucket b)
	{
		if (b != null) bucket = b.getBucket();
		else {
			Queue.LogMessage("MethodCall: Empty bucket", 0);
			bucket = null;
		}
		parseMethodCall();
	}
	
	private void parseMethodCall()
	{
	
		if (bucket == null || bucket.length == 0) 
		{
			Queue.LogMessage("DispatchMethod: empty bucket: Can't dispatch", 0);
			return;
		}
			    
		// Layout: a version byte, then for version 2 three ints (return queue and two process ids)
		// and a sync mode byte, then class and method names as length-prefixed strings, a
		// parameter count byte and that many parameters.
		encodingVersion = getByte();
	
		if (   encodingVersion != METHOD_DISPATCH_ENCODING_VERSION1
			&& encodingVersion != METHOD_DISPATCH_ENCODING_VERSION2) 
		{
			Queue.LogMessage("DispatchMethod: Incompatible bucket format("+ encodingVersion +"): Can't dispatch", 1);
			return;
		}
		
	    if ( encodingVersion == METHOD_DISPATCH_ENCODING_VERSION2 ) 
	    {
	    	returnQueue     = getInt();
	    	baanvmProcess_1 = getInt();
	    	baanvmProcess_2 = getInt();
	        syncMode        = getByte();
	        // syncMode SYNCHRONOUS or ASYNCHRONOUS (0,1) 
	    }
	    else syncMode = ASYNCHRONOUS;
		    
		className     = getString();
	    methodName    = getString();
	    // The count is a signed byte, so values above 127 read as negative and no parameters are
	    // parsed.
	    parameterCount = getByte();
	    
	    // With zero parameters the arrays stay null; getMethod and invoke accept null as meaning
	    // no parameters.
	    if (parameterCount > 0) 
	    {
	        parameters = new MethodParameter[parameterCount];
	        parameterValues = new Object[parameterCount];
	        parameterTypes = new Class[parameterCount];
		} 
  
	    for (int i = 0; i < parameterCount; i++) 
	    {
	        // Each MethodParameter reads from this object's shared cursor, so parameters must be
	        // built strictly in order.
	        parameters[i] = new MethodParameter(this);
	        parameterTypes[i] = parameters[i].getType();
	        parameterValues[i] = parameters[i].getValue();
		}
	
		parseOk = true;
	}
		
	public String getClassName()
	{
		return className;
	}

	public String getMethodName()
	{
		return methodName;
	}

	public byte getByte()
	{
		return bucket[offset++];
	}
	
	public int getInt()
	{	      
		int offset1 = offset;
		offset += SIZEOFINT;
		// The start position is captured before advancing, e.g. offset 5 reads bytes 5 to 8 and
		// leaves offset at 9.
		return Queue.getInt(bucket, offset1);
	}
	
	public double getDouble()
	{
		int offset1 = offset;
		offset += SIZEOFDOUBLE;
		return Queue.getDouble(bucket, offset1);
	}
	
	public String getString()
	{
		int len = getInt();
		int offset1 = offset;
		offset += len;
		// The bytes are decoded with the platform default charset.
		return new String(bucket, offset1, len);
	}
	
	public String getString(int len)
	{
		int offset1 = offset;
		offset += len;
		return new String(bucket, offset1, len);
	}
	
    public void sendOk() 
    {	    	
		if ( encodingVersion == METHOD_DISPATCH_ENCODING_VERSION2 ) 
		{ 
			// The id joins the two process ids, e.g. 12:34, and becomes the reply bucket's type; a
			// version 1 request gets no reply.
			String syncId = baanvmProcess_1 + ":" + baanvmProcess_2;
			Bucket buck = new Bucket("0", syncId);
			Queue.bvmPutBucket(returnQueue, buck);
		}
    }
	
    public void sendNotOk()
    {	    		
		if ( encodingVersion == METHOD_DISPATCH_ENCODING_VERSION2 ) 
		{ 
			String syncId = baanvmProcess_1 + ":" + baanvmProcess_2;
			Bucket buck = new Bucket("-1", syncId);
			Queue.bvmPutBucket(returnQueue, buck);
		}
    }

	public void invokeStaticMethod() 
	{
		// okSend records whether the call counted as successful, and that decides the final reply.
		boolean  okSend = false;
		if ( !parseOk)
		{
			sendNotOk();
			return;
		}
	    try
	    {
			Method m = ClassHolder.instance().getClass(className).getMethod(methodName, parameterTypes);
	        
		    Queue.LogMessage("InvokeStaticMethod:" + className + "." + methodName + " (" + parameterCount + " parameters, types: "
		                     + arrayToString(parameterTypes) + ")", 0);
		                      
		    // In asynchronous mode success is acknowledged before the method runs, so a later
		    // exception from it is only logged, since okSend is already true.
		    if (syncMode == ASYNCHRONOUS) 
		    {
		    	sendOk();
		    	okSend = true;
		    }
		    
		    m.invoke(null, parameterValues);
			okSend = true;
		}
		
	    catch (InvocationTargetException e)
	    {
	    	Queue.LogMessage("InvokeStaticMethod("+ className +"." + methodName + " failed: " + e.getTargetException().getMessage(), 1);
	    }
	    catch (Exception e)
	    {
	    	Queue.LogMessage("InvokeStaticMethod failed: " + e.getMessage(), 1);
	    }
		
		// In synchronous mode the positive reply goes only after the method returns; any earlier
		// failure, including a failed lookup, sends the negative reply.
		if (okSend)
		{
			if (syncMode == SYNCHRONOUS) sendOk();
		}
		else
		{
			sendNotOk();
		}
	}

	public String toString() 
	{
		StringBuffer ret = new StringBuffer();
    
		ret.append("parseOk: "+parseOk+" ");
		ret.append("baanvmProcess_1: "+baanvmProcess_1+" ");
		ret.append("baanvmProcess_2: "+baanvmProcess_2+" ");
		ret.append("offset: "+offset+" ");
		ret.append("returnQueue: "+returnQueue+" ");
		ret.append("encodingVersion: "+encodingVersion+" ");
		ret.append("parameterCount: "+parameterCount+" ");
		ret.append("syncMode: "+syncMode+" ");
	
		ret.append("bucket: "+bucket+" ");
		ret.append("className: "+className+" ");
		ret.append("methodName: "+methodName+" ");
			     
		ret.append("parameterValues: "+arrayToString(parameterValues)+" ");
		ret.append("parameterTypes: "+arrayToString(parameterTypes)+" ");
		ret.append("parameters: "+arrayToString(parameters));
    
		return ret.toString();
	}

	private static String arrayToString(Object[] objs) 
	{
		StringBuffer ret = new StringBuffer("{");
    
		if (objs != null) 
		{
			for (int i = 0; i < objs.length; i++) 
			{
				ret.append(objs[i].toString() + ",");
			}
			
			// Removes the comma after the last element.
			ret.setLength(ret.length() - 1);
		}
		
		ret.append("}");
		return ret.toString();
	}
}
