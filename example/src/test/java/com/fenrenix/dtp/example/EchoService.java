/*
 * The branch is chosen by the runtime class of the incoming record, checked in order, and each
 * branch builds a new record of the same kind. A view record gets its id plus one, doubled
 * quantity and price, the item in upper case and its two notes swapped. Octet and character arrays
 * come back reversed, and XML is wrapped in an echo element. Any other record is cast to
 * STRINGCustomRecord and gets "!" appended.
 */
package com.fenrenix.dtp.example;

import java.util.Vector;

import com.fenrenix.dtp.connector.CARRAYCustomRecord;
import com.fenrenix.dtp.connector.DtpMsgSpec;
import com.fenrenix.dtp.connector.STRINGCustomRecord;
import com.fenrenix.dtp.connector.XMLCustomRecord;
import com.fenrenix.dtp.connector.XOCTETCustomRecord;
import com.fenrenix.dtp.inbound.DtpInboundService;

/** A test service on B: answers each kind of buffer with a changed copy of what it got. */
class EchoService implements DtpInboundService {

	/**
	 * Holds one instance of each record kind that dtpSvcStart handles.
	 */
	public Vector getRecordLayoutList() throws Exception {
		Vector layouts = new Vector();
		layouts.add(new OrderRecord());
		layouts.add(new XOCTETCustomRecord(true));
		layouts.add(new STRINGCustomRecord());
		layouts.add(new CARRAYCustomRecord(true));
		layouts.add(new XMLCustomRecord());
		return layouts;
	}

	public DtpMsgSpec dtpSvcStart(DtpMsgSpec request) throws Exception {
		Object in = request.getDataRecord();
		Object out;
		if (in instanceof OrderRecord) {
			OrderRecord order = (OrderRecord) in;
			OrderRecord answer = new OrderRecord();
			answer.setOrderId(order.getOrderId() + 1);
			// The short is unboxed to int, doubled and cast back to short, so 3 becomes 6.
			answer.setQuantity((short) (order.getQuantity() * 2));
			answer.setPrice(order.getPrice() * 2);
			answer.setItem(order.getItem().toUpperCase());
			// The notes are swapped, so ["first", "second"] becomes ["second", "first"]; both
			// occurrences must be present for indexes 0 and 1.
			answer.setNotes(new String[] { (String) order.getNotes(1), (String) order.getNotes(0) });
			out = answer;
		} else if (in instanceof XOCTETCustomRecord) {
			out = new XOCTETCustomRecord(true);
			((XOCTETCustomRecord) out).setData(reverse(((XOCTETCustomRecord) in).getByteData()));
		} else if (in instanceof CARRAYCustomRecord) {
			out = new CARRAYCustomRecord(true);
			((CARRAYCustomRecord) out).setData(reverse(((CARRAYCustomRecord) in).getByteData()));
		} else if (in instanceof XMLCustomRecord) {
			out = new XMLCustomRecord();
			((XMLCustomRecord) out).setData("<echo>" + ((XMLCustomRecord) in).getData() + "</echo>");
		} else {
			out = new STRINGCustomRecord();
			((STRINGCustomRecord) out).setData(((STRINGCustomRecord) in).getData() + "!");
		}
		DtpMsgSpec reply = new DtpMsgSpec();
		reply.setDataRecord(out);
		return reply;
	}

	/**
	 * Writes into a new array, where position i takes the byte at length-1-i: {0, 1, 2, -1}
	 * becomes {-1, 2, 1, 0}, and an empty array stays empty.
	 */
	private static byte[] reverse(byte[] bytes) {
		byte[] reversed = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			reversed[i] = bytes[bytes.length - 1 - i];
		}
		return reversed;
	}
}
