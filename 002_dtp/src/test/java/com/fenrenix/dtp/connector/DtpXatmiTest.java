/*
 * Encodes records into XATMI messages, wraps them in PDUs with MultiEncode, then decodes them with
 * MultiDecode and DtpXatmi, checking that values come back unchanged in the CAE, NATIVE_MCP and
 * TM2200 encodings. For a reply, buildXatmiReply writes the header, finish appends the record and
 * closes the elements left open, MultiEncode wraps the result, decodeRspOrAbort reads the PDU back
 * into a DtpXbranch, and receive decodes the user data into the output record. adapter and
 * viewRecord reset the shared fields before each use, and owedEOC carries the count of open
 * elements from finish to receive, so finish must run before receive for the same message. Further
 * tests cover character conversion and the error messages raised for malformed encodings.
 */
package com.fenrenix.dtp.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.DtpMCPCobolNumericField;
import com.fenrenix.dtp.xatmi.DtpNumericField;
import com.fenrenix.dtp.xatmi.DtpXatmi;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

import org.junit.Test;

public class DtpXatmiTest {

    /**
     * Set by adapter; its encoding type selects the encoding, and it is passed to record factories
     * and decoders.
     */
    private DtpResourceAdapter ra;
    private DtpCharacterConverter converter;
    /**
     * Reset by every viewRecord call, so they always describe the fields of the record built last.
     */
    private DtpNumericField id, amount, codes;
    private DtpAlphaNumericField name;
    /**
     * The number of open elements the sender still owed when finish ran; receive expects exactly
     * that many two-byte markers left unread.
     */
    private int owedEOC;

    private void adapter(String encodingType) throws Exception {
        ra = new DtpResourceAdapter();
        ra.setEncodingType(encodingType);
        // The converter is always ASERIESEBCDIC, whatever the encoding type; only the adapter's
        // encoding setting varies between runs.
        converter = DtpCharacterConverter.getConverter("ASERIESEBCDIC", null);
    }

    /**
     * Builds an "EMPREC" record with an integer at position 1, a 12-character string at 2, a
     * double at 3 and a 3-element short array at 4; callers pass nulls and zeros to get an empty
     * record of the same layout to decode into.
     */
    private DtpMappedRecord viewRecord(Object idValue, Object nameValue, Object amountValue, Object[] codesValue) throws Exception {
        DtpMappedRecord rec = (DtpMappedRecord) new DtpRecordFactory(ra).createMappedRecord("EMPREC");
        id = numeric(1, 1, DtpMsgConstants.DTP_INTEGER, Integer.class);
        name = new DtpAlphaNumericField(2);
        name.setDTPDataType(DtpMsgConstants.DTP_STRING);
        name.setJavaClass(String.class);
        // Twelve characters hold "Smith, J." (9), but not "Smith, Johnny" (13), which is the
        // DATA_OVERFLOW case further down.
        name.setFieldSize(12);
        name.setFieldName("name");
        amount = numeric(3, 1, DtpMsgConstants.DTP_DOUBLE, Double.class);
        codes = numeric(4, 3, DtpMsgConstants.DTP_SHORT, Short.class);
        rec.put(id, idValue);
        rec.put(name, nameValue);
        rec.put(amount, amountValue);
        rec.put(codes, codesValue);
        // The array is put whole and then element by element, so the record holds every element of
        // codesValue at its index.
        for (int i = 0; i < codesValue.length; i++) {
            rec.put(i, codes, codesValue[i]);
        }
        return rec;
    }

    /**
     * Names the field from its position, for example position 3 gives "f3".
     */
    private static DtpNumericField numeric(int position, int occurs, int dtpType, Class javaClass) throws Exception {
        DtpNumericField field = new DtpNumericField(position, occurs);
        field.setDTPDataType(dtpType);
        field.setJavaClass(javaClass);
        field.setFieldName("f" + position);
        return field;
    }

    /** Ends a message as DtpInteraction.buildRecordSyncSend does, ready for MultiEncode. */
    private ByteBuffer finish(XatmiByteBuffer buf, DtpRecord rec, DtpInteraction sender) throws Exception {
        if (rec != null) {
            // The record's data follows the header already in buf; a null record, as in the call
            // test, adds no user data.
            rec.toByteArray(buf, ra, rec.getViewType(), converter, null, false);
        }
        buf.endNativeMcpViewBuf();
        // The count of elements the header left open is private in DtpInteraction, so reflection
        // reads it from the sender that built the header.
        Field owed = DtpInteraction.class.getDeclaredField("oweEOC");
        owed.setAccessible(true);
        owedEOC = owed.getInt(sender);
        // One zero short, two zero bytes, closes each owed element; with an owed count of 2 this
        // appends four zero bytes.
        for (int i = 0; i < owedEOC; i++) {
            buf.putShort((short) 0);
        }
        return XatmiByteBuffer.flipBufferWithSlop(buf);
    }

    /** Decodes the user data MultiDecode left in the branch as DtpInteraction does. */
    private void receive(DtpXbranch xbranch, DtpRecord outRec) throws Exception {
        DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
        // The branch's user data goes through a DtpInternalMsgSpec, which getXatmiData then fills
        // with what it decodes from the XATMI header.
        intSpec.setXatmiData(xbranch.ubuf);
        XatmiByteBuffer ubuf = new XatmiByteBuffer(intSpec.getXatmiData());
        DtpXatmi.getXatmiData(ubuf, intSpec, new DtpInteraction(ra, converter, 0), outRec);
        // The view subtype read from the header must match the one the output record expects.
        assertEquals(outRec.getViewSubType(), intSpec.getReturnViewSubtype());
        outRec.insertToJava(ubuf, ra, outRec.getViewType(), converter, null, false);
        // only the EOCs of the elements left open remain
        assertEquals(2 * owedEOC, ubuf.remaining());
    }

    /** A service replies with inRec; the client decodes the reply PDU into outRec. */
    private DtpXbranch reply(DtpRecord inRec, DtpRecord outRec) throws Exception {
        DtpInteraction server = new DtpInteraction(ra, converter, 0);
        // The buffer holds the record's XATMI length plus XATMI_SLOP for the header and closing
        // markers.
        XatmiByteBuffer buf = new XatmiByteBuffer(inRec.getXatmiLen() + DtpInteraction.XATMI_SLOP);
        DtpXatmi.buildXatmiReply(buf, ra.getEncodingType_int(), inRec.getViewType(), inRec.getViewSubType(), server, 0);
        // Sent as a no-transaction tpreturn response with two ids; decodeRspOrAbort checks that
        // the first, 0x10001, comes back as the tpid.
        ByteBuffer pdu = MultiEncode.callconRspOrAbort(finish(buf, inRec, server), PduType.p_bdrc_tpreturn_notran, 0x10001, 0x10002);
        return decodeRspOrAbort(pdu, outRec);
    }

    private DtpXbranch decodeRspOrAbort(ByteBuffer pdu, DtpRecord outRec) throws Exception {
        // The message header, PDU type and tpid must be read in this order before the response
        // body can be decoded into the branch.
        MultiDecode.msgHeader(pdu);
        MultiDecode.pduType(pdu);
        assertEquals(0x10001, MultiDecode.tpidOnly(pdu));
        DtpXbranch xbranch = new DtpXbranch();
        // The branch is given the adapter before MultiDecode fills it.
        xbranch.ra = ra;
        MultiDecode.callconRspOrAbort(pdu, xbranch);
        receive(xbranch, outRec);
        return xbranch;
    }

    @Test
    public void viewRecordAndBuffersComeBackUnchangedInEachEncoding() throws Exception {
        for (String encoding : new String[] {"CAE", "NATIVE_MCP", "TM2200"}) {
            // A new adapter is made for each encoding, so no setting carries over from the
            // previous run.
            adapter(encoding);
            // Mixes a negative integer, a string with punctuation, a fractional negative double
            // and shorts that include a negative and 300, which needs more than one byte.
            DtpMappedRecord in = viewRecord(-70000, "Smith, J.", -1234.5678e-3, new Short[] {1, -2, 300});
            DtpMappedRecord out = viewRecord(null, null, null, new Short[] {0, 0, 0});
            assertEquals(encoding, Xtype.XATMI_REPLY, reply(in, out).xtype);
            assertEquals(encoding, -70000, out.get(id));
            assertEquals(encoding, "Smith, J.", out.get(name));
            // A delta of 0.0 requires the double to come back bit for bit.
            assertEquals(encoding, -1234.5678e-3, (Double) out.get(amount), 0.0);
            assertArrayEquals(encoding, new Object[] {(short) 1, (short) -2, (short) 300}, (Object[]) out.get(codes));

            // The 200 octets run through the values 0 to 199, so they include 0 and every byte
            // with the high bit up to 199.
            byte[] octets = new byte[200];
            for (int i = 0; i < octets.length; i++) {
                octets[i] = (byte) i;
            }
            XOCTETCustomRecord inOctets = new XOCTETCustomRecord(true);
            inOctets.setData(octets);
            XOCTETCustomRecord outOctets = new XOCTETCustomRecord(true);
            reply(inOctets, outOctets);
            assertArrayEquals(encoding, octets, outOctets.getByteData());

            STRINGCustomRecord inString = new STRINGCustomRecord();
            // The text contains a comma and square brackets and must come back character for
            // character.
            inString.setData("Hello, [world]");
            STRINGCustomRecord outString = new STRINGCustomRecord();
            reply(inString, outString);
            assertEquals(encoding, "Hello, [world]", outString.getData());
        }
    }

    @Test
    public void mcpCobolBinaryKeepsSignedValuesAndTheFieldsAfterIt() throws Exception {
        adapter("NATIVE_MCP");
        // A signed binary field at position 0 with five digits left of the point and two right;
        // 12.34 and -7.5 both fit.
        DtpMCPCobolNumericField binary = new DtpMCPCobolNumericField(0);
        binary.setDTPDataType(DtpMsgConstants.DTP_MCPCOBOL_BINARY);
        binary.setJavaClass(Double.class);
        binary.setFieldName("f0");
        binary.setDigitsLeft(5);
        binary.setDigitsRight(2);
        binary.setSigned(true);
        for (double value : new double[] {12.34, -7.5}) {
            DtpMappedRecord in = viewRecord(-70000, "Smith, J.", 1.5, new Short[] {1, -2, 300});
            in.put(binary, value);
            DtpMappedRecord out = viewRecord(null, null, null, new Short[] {0, 0, 0});
            // Out gets the same field, so both records have the same layout and the decoder has a
            // slot to fill.
            out.put(binary, 0.0);
            reply(in, out);
            assertEquals(value, (Double) out.get(binary), 1e-9);
            // The fields that follow the binary field must still decode correctly, which holds
            // only if its encoded width was read exactly.
            assertEquals(-70000, out.get(id));
            assertEquals("Smith, J.", out.get(name));
        }
    }

    @Test
    public void varyingArraysPutWholeComeBack() throws Exception {
        adapter("CAE");
        Object[][] values = {new Double[] {0.5, -2.0, 8.25}, new Short[] {7, -8, 9}};
        Object[][] zeros = {new Double[] {0.0, 0.0, 0.0}, new Short[] {0, 0, 0}};
        int[] types = {DtpMsgConstants.DTP_DOUBLE, DtpMsgConstants.DTP_SHORT};
        for (int t = 0; t < types.length; t++) {
            // A field at position 5 built with the three-argument constructor, the case the test
            // name calls a varying array.
            DtpNumericField varying = new DtpNumericField(5, 1, 3);
            varying.setDTPDataType(types[t]);
            varying.setJavaClass(values[t][0].getClass());
            varying.setFieldName("f5");
            DtpMappedRecord in = viewRecord(-70000, "Smith, J.", 1.5, new Short[] {1, -2, 300});
            // Cloning passes each record its own array, so values and zeros stay untouched and the
            // assertion compares against the original values.
            in.put(varying, values[t].clone());
            DtpMappedRecord out = viewRecord(null, null, null, new Short[] {0, 0, 0});
            out.put(varying, zeros[t].clone());
            reply(in, out);
            assertArrayEquals(values[t], (Object[]) out.get(varying));
            assertEquals(-70000, out.get(id));
        }
    }

    @Test
    public void callFailureAndSendCarryTheirXtypeAndFields() throws Exception {
        adapter("CAE");
        DtpInteraction client = new DtpInteraction(ra, converter, 0);
        // With no record to send, the buffer needs only XATMI_SLOP for the header.
        XatmiByteBuffer buf = new XatmiByteBuffer(DtpInteraction.XATMI_SLOP);
        DtpXatmi.buildXatmiCall(buf, 0, "PAYROLL", null, null, DtpMsgConstants.FLAG_NEW_CONV, client);
        ByteBuffer pdu = MultiEncode.callconNotran(finish(buf, null, client), PduType.p_tpconnect_notran_sendonly_ri, 0x10001, 60, "user");
        MultiDecode.msgHeader(pdu);
        MultiDecode.pduType(pdu);
        DtpXbranch call = new DtpXbranch();
        // The decoded connect carries its xtype and the service name, and ubuf stays null because
        // no user data was sent.
        MultiDecode.callconNotran(pdu, call);
        assertEquals(Xtype.XATMI_CONNECT, call.xtype);
        assertEquals("PAYROLL", call.xservice);
        assertNull(call.ubuf);

        STRINGCustomRecord inString = new STRINGCustomRecord();
        inString.setData("failed");
        STRINGCustomRecord outString = new STRINGCustomRecord();
        DtpInteraction server = new DtpInteraction(ra, converter, 0);
        buf = new XatmiByteBuffer(inString.getXatmiLen() + DtpInteraction.XATMI_SLOP);
        // The assertions below show that -5 comes back as tpurcode and 11 as the diagnostic.
        DtpXatmi.buildXatmiFailure(buf, 0, "STRING", null, server, -5, 11);
        pdu = MultiEncode.callconRspOrAbort(finish(buf, inString, server), PduType.p_uabort_ri, 0x10001, 0x10002);
        DtpXbranch failure = decodeRspOrAbort(pdu, outString);
        // A failure that carries a user return code decodes as XATMI_FAILURE_REPLY.
        assertEquals(Xtype.XATMI_FAILURE_REPLY, failure.xtype);
        assertEquals(11, failure.xdiagnostic);
        assertEquals(-5, failure.tpurcode);
        assertEquals("failed", outString.getData());

        // a FAILURE without the optional user return code: diagnostic 11, then the user data
        server = new DtpInteraction(ra, converter, 0);
        // The header is written by hand instead of through a DtpXatmi builder, so the owed count
        // is set directly and finish reads 2 and appends two closing markers.
        server.setOweEOC(2);
        buf = new XatmiByteBuffer(inString.getXatmiLen() + DtpInteraction.XATMI_SLOP);
        buf.put(new byte[] {(byte) 0xA3, (byte) 0x80, (byte) 0x81, 1, 11, (byte) 0xA0, (byte) 0x80, (byte) 0x81, 6, 'S', 'T', 'R', 'I', 'N', 'G', (byte) 0x84});
        pdu = MultiEncode.callconRspOrAbort(finish(buf, inString, server), PduType.p_uabort_ri, 0x10001, 0x10002);
        outString = new STRINGCustomRecord();
        failure = decodeRspOrAbort(pdu, outString);
        // Without the user return code the same PDU type decodes as XATMI_FAILURE rather than
        // XATMI_FAILURE_REPLY.
        assertEquals(Xtype.XATMI_FAILURE, failure.xtype);
        assertEquals(11, failure.xdiagnostic);
        assertEquals("failed", outString.getData());

        for (boolean sendOnly : new boolean[] {true, false}) {
            buf = new XatmiByteBuffer(inString.getXatmiLen() + DtpInteraction.XATMI_SLOP);
            DtpXatmi.buildXatmiSend(buf, 0, "STRING", null, client, sendOnly);
            // Both passes use the same PDU type, so the difference in xtype can only come from the
            // sendOnly argument given to buildXatmiSend.
            pdu = MultiEncode.data(finish(buf, inString, client), PduType.p_tpsend_sendonly, 0x10001);
            MultiDecode.msgHeader(pdu);
            MultiDecode.pduType(pdu);
            MultiDecode.tpidOnly(pdu);
            DtpXbranch data = new DtpXbranch();
            MultiDecode.data(pdu, data);
            assertEquals(sendOnly ? Xtype.XATMI_DATA : Xtype.XATMI_DATA_GC, data.xtype);
            // outString is reused; receive overwrites its data on each pass.
            receive(data, outString);
            assertEquals("failed", outString.getData());
        }
    }

    @Test
    public void stringsRoundTripThroughAseriesEbcdicAndTheEbcdicMap() throws Exception {
        String text = "Order #42: [A-Z] & {a-z} $1.50!";
        DtpCharacterConverter aseries = DtpCharacterConverter.getConverter("ASERIESEBCDIC", null);
        // The mapping directory is a relative path, so this converter finds its files only when
        // the tests run from a directory where "../install/mappings" exists.
        DtpCharacterConverter map = DtpCharacterConverter.getConverter("EBCDIC", "../install/mappings");
        byte[] bytes = aseries.translateFromUnicode(text);
        // In ASERIESEBCDIC, 'A' becomes 0xC1 and a space becomes 0x40.
        assertEquals((byte) 0xC1, bytes[text.indexOf('A')]);
        assertEquals((byte) 0x40, bytes[text.indexOf(' ')]);
        // The map-based converter must produce exactly the same bytes as ASERIESEBCDIC for this
        // text, and both must decode them back.
        assertArrayEquals(bytes, map.translateFromUnicode(text));
        assertEquals(text, aseries.translateToUnicode(bytes));
        assertEquals(text, map.translateToUnicode(bytes));
        // The length argument limits decoding to the first 5 bytes, giving "Order".
        assertEquals("Order", aseries.translateToUnicode(bytes, 5));
    }

    /**
     * Expects the Runnable to throw a RuntimeException wrapping a ResourceException with the given
     * error code and a message that starts with the catalog text for that key; a normal return
     * fails the test through fail.
     */
    private static void assertMessage(String key, Runnable cause) {
        try {
            cause.run();
            fail("no " + key);
        } catch (RuntimeException e) {
            // A RuntimeException with no cause, or with a cause of another type, makes the test
            // error here instead of failing an assertion.
            ResourceException re = (ResourceException) e.getCause();
            assertEquals(key, re.getErrorCode());
            assertTrue(re.getMessage(), re.getMessage().startsWith(StringUtil.getMessage(key)));
        }
    }

    /**
     * Lets method references such as DtpXatmi::getLength, which throw the checked
     * ResourceException, be passed to decode.
     */
    private interface Decode {
        void run(XatmiByteBuffer buf) throws ResourceException;
    }

    /**
     * Each int is narrowed to a byte, so 0x85 is stored as -123 with the same bit pattern; a
     * ResourceException is rewrapped so the Runnable can carry it out to assertMessage.
     */
    private static Runnable decode(Decode decode, int... bytes) {
        byte[] b = new byte[bytes.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) bytes[i];
        }
        return () -> {
            try {
                decode.run(new XatmiByteBuffer(ByteBuffer.wrap(b)));
            } catch (ResourceException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void realsInBaseEightAndSixteenDecodeToTheirValue() throws Exception {
        // mantissa 1, exponent 1: 1 * 8^1 and 1 * 16^1
        assertEquals(8.0, DtpXatmi.getReal(new XatmiByteBuffer(ByteBuffer.wrap(new byte[] {3, (byte) 0x90, 1, 1}))), 0.0);
        assertEquals(16.0, DtpXatmi.getReal(new XatmiByteBuffer(ByteBuffer.wrap(new byte[] {3, (byte) 0xA0, 1, 1}))), 0.0);
    }

    @Test
    public void wrongLengthsAndOverlongValuesGiveTheirMessages() throws Exception {
        // Each byte sequence must be rejected with the error key named beside it.
        assertMessage("NUMBER_ENCODING_ERR", decode(DtpXatmi::getLength, 0x85, 0x7F, 0xFF, 0xFF, 0xFF, 0xFF));
        assertMessage("INTEGER_ENCODING_ERR", decode(DtpXatmi::getInteger, 0x09, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        assertMessage("MANTISSA_LONG_ERR", decode(DtpXatmi::getReal, 0x0B, 0x80, 0x00, 1, 2, 3, 4, 5, 6, 7, 8, 9));
        assertMessage("MANTISSA_ZERO_ERR", decode(DtpXatmi::getReal, 0x02, 0x80, 0x01));
        assertMessage("DECODE_LENGTH_G2200_ERR", decode(DtpXatmi::getReal, 0x04, 0x81, 0x7F, 0xFF, 0x01));

        // The CAE adapter set here is also the one the VIEW_MISMATCH reply below uses.
        adapter("CAE");
        try {
            // "Smith, Johnny" has 13 characters against the name field's 12, so the message is
            // built from the value, 13, 12 and the field name.
            viewRecord(1, "Smith, Johnny", 0.0, new Short[] {0, 0, 0}).toByteArray(new XatmiByteBuffer(200), ra, "X_C_TYPE", converter, null, false);
            fail("no DATA_OVERFLOW");
        } catch (ResourceException e) {
            assertEquals("DATA_OVERFLOW", e.getErrorCode());
            assertTrue(e.getMessage().startsWith(StringUtil.getMessage("DATA_OVERFLOW", "Smith, Johnny", "13", "12", "name")));
        }
        STRINGCustomRecord string = new STRINGCustomRecord();
        string.setData("text");
        try {
            // A STRING reply decoded into an X_OCTET record must fail, and the message names the
            // sent view first and the expected view second.
            reply(string, new XOCTETCustomRecord(true));
            fail("no VIEW_MISMATCH");
        } catch (ResourceException e) {
            assertTrue(e.getMessage().startsWith(StringUtil.getMessage("VIEW_MISMATCH", "STRING", "X_OCTET")));
        }
    }
}
