/*
 * Reads one parameter of an encoded call through MethodCall's reader: a type byte, then an int,
 * double or length-prefixed string. It keeps the value's Java class and boxed value so the call
 * can be matched and invoked by reflection.
 */
package com.garrarix.baanvm;

class MethodParameter
{
	// Constants: the type byte in front of each parameter's value.
	static final byte TYPE_INT    = 1;
	static final byte TYPE_DOUBLE = 2;
	static final byte TYPE_STRING = 3;

	// Data areas.
	private Class  type;
	private Object value;

	public MethodParameter(MethodCall call)
	{
		byte typeCode = call.getByte();

		if (typeCode == TYPE_INT)
		{
			type  = int.class;
			value = Integer.valueOf(call.getInt());
		}
		else if (typeCode == TYPE_DOUBLE)
		{
			type  = double.class;
			value = Double.valueOf(call.getDouble());
		}
		else if (typeCode == TYPE_STRING)
		{
			type  = String.class;
			value = call.getString();
		}
		else
		{
			// Any other code stops decoding, and the message carries the code, such as (9), which
			// the tests check.
			throw new IllegalArgumentException("MethodParameter: unknown parameter type (" + typeCode + ")");
		}
	}

	public Class getType()
	{
		return type;
	}

	public Object getValue()
	{
		return value;
	}
}
