package com.fenrenix.dtp.connector;

import java.io.PrintWriter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

/**
 * A logging Handler that writes formatted records to a PrintWriter, such as the log
 * writer a container gives a ManagedConnection. Closing the handler flushes the writer
 * but leaves it open, as it belongs to the caller.
 */
public class PrintWriterHandler extends Handler {

	private PrintWriter out;

	public PrintWriterHandler(PrintWriter out, Formatter formatter) {
		this.out = out;
		setFormatter(formatter);
	}

	public synchronized void publish(LogRecord record) {
		if (out == null || !isLoggable(record)) {
			return;
		}
		out.print(getFormatter().format(record));
		out.flush();
	}

	public synchronized void flush() {
		if (out != null) {
			out.flush();
		}
	}

	public synchronized void close() {
		flush();
		out = null;
	}
}
