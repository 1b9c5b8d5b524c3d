package com.fenrenix.dtp.connector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fenrenix.dtp.xatmi.DtpAlphaNumericField;
import com.fenrenix.dtp.xatmi.DtpCharacterConverter;
import com.fenrenix.dtp.xatmi.DtpNumericField;
import com.fenrenix.dtp.xatmi.DtpXatmi;
import com.fenrenix.dtp.xatmi.XatmiByteBuffer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import javax.resource.ResourceException;

import org.junit.Test;

public class DtpXatmiTest {

    private static final String[] ENCODINGS = {"CAE", "NATIVE_MCP", "TM2200"};

    private DtpResourceAdapter ra;
    private DtpCharacterConverter converter;
    private DtpNumericField id, amount, codes;
    private DtpAlphaNumericField name;

    private DtpMappedRecord viewRecord(Object idValue, Object nameValue, Object amountValue, Object codesValue) throws Exception {
        DtpMappedRecord rec = (DtpMappedRecord) new DtpRecordFactory(ra).createMappedRecord("EMPREC");
        id = numeric(1, 1, 3, Integer.class);
        name = new DtpAlphaNumericField(2);
        name.setDTPDataType(9);
        name.setJavaClass(String.class);
        name.setFieldSize(12);
        name.setFieldName("name");
        amount = numeric(3, 1, 5, Double.class);
        codes = numeric(4, 3, 1, Short.class);
        rec.put(id, idValue);
        rec.put(name, nameValue);
        rec.put(amount, amountValue);
        rec.put(codes, codesValue);
        return rec;
    }

    private static DtpNumericField numeric(int position, int occurs, int dtpType, Class javaClass) throws Exception {
        DtpNumericField field = new DtpNumericField(position, occurs);
        field.setDTPDataType(dtpType);
        field.setJavaClass(javaClass);
        field.setFieldName("f" + position);
        return field;
    }

    /**
     * A service replies with inRec: the reply is built as DtpInteraction builds it, wrapped
     * in its PDU, decoded by MultiDecode as the MCI does, then decoded into outRec.
     */
    private void reply(DtpRecord inRec, DtpRecord outRec) throws Exception {
        DtpInteraction server = new DtpInteraction(ra, converter, 0);
        XatmiByteBuffer buf = new XatmiByteBuffer(inRec.getXatmiLen() + DtpInteraction.XATMI_SLOP);
        DtpXatmi.buildXatmiReply(buf, ra.getEncodingType_int(), inRec.getViewType(), inRec.getViewSubType(), server, 0);
        inRec.toByteArray(buf, ra, inRec.getViewType(), converter, null, false);
        buf.endNativeMcpViewBuf();
        Field owed = DtpInteraction.class.getDeclaredField("oweEOC");
        owed.setAccessible(true);
        for (int i = 0; i < owed.getInt(server); i++) {
            buf.putShort((short) 0);
        }
        XatmiByteBuffer.flipBufferWithSlop(buf);
        ByteBuffer pdu = MultiEncode.callconRspOrAbort(buf.getBuf(), PduType.p_bdrc_tpreturn_notran, 0x10001, 0x10002);

        MultiDecode.msgHeader(pdu);
        assertEquals(PduType.p_bdrc_tpreturn_notran, MultiDecode.pduType(pdu));
        DtpXbranch xbranch = new DtpXbranch();
        MultiDecode.callconRspOrAbort(pdu, xbranch);
        assertEquals(Xtype.XATMI_REPLY, xbranch.xtype);
        DtpInternalMsgSpec intSpec = new DtpInternalMsgSpec();
        intSpec.setXatmiData(xbranch.ubuf);

        DtpInteraction client = new DtpInteraction(ra, converter, 0);
        XatmiByteBuffer ubuf = new XatmiByteBuffer(intSpec.getXatmiData());
        DtpXatmi.getXatmiData(ubuf, intSpec, client, outRec);
        assertEquals(inRec.getViewType(), intSpec.getReturnViewType());
        assertEquals(inRec.getViewSubType(), intSpec.getReturnViewSubtype());
        outRec.insertToJava(ubuf, ra, outRec.getViewType(), converter, null, false);
        // only the EOCs of the open elements are left
        assertEquals(2 * owed.getInt(server) - (ra.getEncodingType_int() == 1 ? 0 : 0), ubuf.remaining() + 2);
    }

    @Test
    public void viewRecordAndBuffersComeBackUnchangedInEachEncoding() throws Exception {
        for (String encoding : ENCODINGS) {
            ra = new DtpResourceAdapter();
            ra.setEncodingType(encoding);
            converter = DtpCharacterConverter.getConverter("ASERIESEBCDIC", null);

            DtpMappedRecord in = viewRecord(Integer.valueOf(-70000), "Smith, J.", Double.valueOf(-1234.5678e-3),
                                            new Short[] {1, -2, 300});
            DtpMappedRecord out = viewRecord(null, null, null, new Short[] {0, 0, 0});
            reply(in, out);
            assertEquals(encoding, -70000, ((Number) out.get(id)).intValue());
            assertEquals(encoding, "Smith, J.", out.get(name));
            assertEquals(encoding, -1234.5678e-3, ((Number) out.get(amount)).doubleValue(), 0.0);
            assertArrayEquals(encoding, new Object[] {(short) 1, (short) -2, (short) 300}, (Object[]) out.get(codes));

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
            inString.setData("Hello, world");
            STRINGCustomRecord outString = new STRINGCustomRecord();
            reply(inString, outString);
            assertEquals(encoding, "Hello, world", outString.getData());
        }
    }
}
