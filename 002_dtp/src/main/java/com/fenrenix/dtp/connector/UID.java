package com.fenrenix.dtp.connector;

/**
 * The UID class provides a method to generate unique ids built from a
 * timestamp and a counter.  When the counter runs out, generation waits
 * until at least one second has passed since the last timestamp.
 *
 */
public class UID
{
	public static final int UID_LENGTH = 10;
	private static final long ONE_SECOND = (long)1000;
	private static final Object lock = new Object();

	private static long lastTime = System.currentTimeMillis();
	private static short lastCount = Short.MIN_VALUE;

	/**
	 * Cannot instantiate this class.
	 */
	private UID()
	{
		super();
	}

	/**
	 *  static method to calculate a unique id from the current timestamp and
	 *  a counter.
	 *
	 *  @return byte[] uid
	 */
	public static byte[] getUid()
	{
		long time;
		short count;

		synchronized(lock)
		{
			if (lastCount < Short.MAX_VALUE)
			{
				time = lastTime;
				count = lastCount++;
			}
			else
			{
				// We assume we'll be good after 1 sec
				boolean done = false;
				boolean interrupted = false;

				while (!done)
				{
					long t = System.currentTimeMillis();

					if (t < lastTime+ONE_SECOND)
					{
						try
						{
							Thread.currentThread().sleep(ONE_SECOND);
						}
						catch (InterruptedException e)
						{
							interrupted = true;
						}
					}
					else
					{
						done = true;
						lastTime = t;
						lastCount = Short.MIN_VALUE;
					}
				}

				if (interrupted)
				{
					Thread.currentThread().interrupt();
				}

				time = lastTime;
				count = lastCount++;
			}
		}

		byte[] uid = new byte[UID_LENGTH];
		uid[0] = (byte)(0xFF & (time >> 56));
		uid[1] = (byte)(0xFF & (time >> 48));
		uid[2] = (byte)(0xFF & (time >> 40));
		uid[3] = (byte)(0xFF & (time >> 32));
		uid[4] = (byte)(0xFF & (time >> 24));
		uid[5] = (byte)(0xFF & (time >> 16));
		uid[6] = (byte)(0xFF & (time >> 8));
		uid[7] = (byte)(0xFF & time);
		uid[8] = (byte)(0xFF & (count >> 8));
		uid[9] = (byte)(0xFF & count);

		return uid;
	}
}
