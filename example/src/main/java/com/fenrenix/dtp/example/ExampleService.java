package com.fenrenix.dtp.example;

import java.util.Vector;

import com.fenrenix.dtp.connector.DtpMsgSpec;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.inbound.DtpInboundService;

/**
 * The inbound service that B hosts in the loopback example: answers a STRING buffer with
 * the same text in upper case.
 */
public class ExampleService implements DtpInboundService {

	/** The record layouts this service accepts: a STRING buffer. */
	public Vector getRecordLayoutList() throws Exception {
		Vector layouts = new Vector();
		layouts.add(new STRINGCustomRecord());
		return layouts;
	}

	public DtpMsgSpec dtpSvcStart(DtpMsgSpec request) throws Exception {
		STRINGCustomRecord in = (STRINGCustomRecord) request.getDataRecord();
		STRINGCustomRecord out = new STRINGCustomRecord();
		out.setData(in.getData().toUpperCase());
		DtpMsgSpec reply = new DtpMsgSpec();
		reply.setDataRecord(out);
		return reply;
	}
}
