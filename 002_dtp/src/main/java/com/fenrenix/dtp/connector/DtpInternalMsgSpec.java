/*
 * Extends DtpMsgSpec with a private copy of XATMI data bytes, a pending-exception code and the
 * expected return view type, record name and subtype. The exception code starts as NO_EXCEPT and
 * the view type as X_C_TYPE.
 */
package com.fenrenix.dtp.connector;

import java.nio.ByteBuffer;

public class DtpInternalMsgSpec extends DtpMsgSpec 
{
    private static final String className = "DtpInternalMsgSpec";
	private byte[] xatmiData;
	private int exceptionPending;
	protected String returnViewType;
	protected String returnRecordName;
	protected String returnViewSubtype;

	public DtpInternalMsgSpec() 
	{
		super();
		xatmiData = null;
		exceptionPending = NO_EXCEPT;
		returnViewType = "X_C_TYPE";
		returnRecordName = null;
		returnViewSubtype = null;
	}

	public void setXatmiData(ByteBuffer buf) 
	{
		if (buf == null) 
		{
			xatmiData = null;
		} 
		else 
		{
			// Reading from a duplicate leaves the caller's buffer position untouched; only the
			// bytes from position to limit are kept, so position 4 and limit 10 store 6 bytes.
			ByteBuffer dupbuf = buf.duplicate();
			xatmiData = new byte[dupbuf.remaining()];
			dupbuf.get(xatmiData);
		}
	}

	public ByteBuffer getXatmiData() 
	{
		if (xatmiData != null) 
		{
			// Each call returns a new buffer at position 0, but it wraps the stored array, so
			// writes through it change the held data.
			return ByteBuffer.wrap(xatmiData);
		} 
		else 
		{
			return null;
		}
	}

	protected int getExceptionPending() 
	{
		return exceptionPending;
	}

	protected void setExceptionPending(int exceptionPending) 
	{
		this.exceptionPending = exceptionPending;
	}

	/**
	 * Any code other than COMM_EXCEPT and EIS_EXCEPT, including NO_EXCEPT, maps to "NO EXCEPTION".
	 */
	public static String getExceptFromInt(int exceptionPending) 
	{
		if (exceptionPending == COMM_EXCEPT) 
		{
			return "CommException";
		}

		if (exceptionPending == EIS_EXCEPT) 
		{
			return "EISException";
		}

		return "NO EXCEPTION";
	}

	/**
	 * Copies only the return value, tpurcode and tpid into the given spec; the target's other
	 * fields keep their values.
	 */
	protected void clone(DtpMsgSpec mSpec) 
	{
		mSpec.setReturnValue(this.returnValue);
		mSpec.setTpurcode(this.tpurcode);
        mSpec.setTpid(tpid);
	}

	public String getReturnViewType() 
	{
		return returnViewType;
	}

	public void setReturnViewType(String returnViewType) 
	{
		if (this.returnViewType == null || !(this.returnViewType.equals(returnViewType))) 
		{
			this.returnViewType = returnViewType;
		}
	}

	public String getReturnViewSubtype() 
	{
		return returnViewSubtype;
	}

	public void setReturnViewSubtype(String returnViewSubtype) 
	{
		if (this.returnViewSubtype == null || !(this.returnViewSubtype.equals(returnViewSubtype))) 
		{
			this.returnViewSubtype = returnViewSubtype;
		}
	}

	public String getReturnRecordName() 
	{
		return returnRecordName;
	}

	public void setReturnRecordName(String returnRecordName) 
	{
		if (this.returnRecordName == null || !(this.returnRecordName.equals(returnRecordName))) 
		{
			this.returnRecordName = returnRecordName;
		}
	}
}
