package com.fenrenix.dtp.xatmi;

import java.nio.ByteBuffer;

import com.fenrenix.dtp.connector.DtpInteraction;
import com.fenrenix.dtp.connector.DtpInternalMsgSpec;
import com.fenrenix.dtp.connector.DtpRecord;
import com.fenrenix.dtp.connector.DtpResourceAdapter;

/**
 * The XATMI data coding: X/Open XATMI ASN.1 BER for EncodingType CAE, and the
 * NATIVE_MCP and TM2200 variants. All members are static.
 */
public class DtpXatmi {

    private DtpXatmi() {
    }

    // ---- Not written yet (issue 4): each member below is still to be filled ----

    public static void buildXatmiCall(XatmiByteBuffer buf, int xatmiEncodingType, String service, String viewType, String viewSubType, int flag, DtpInteraction interaction) { throw notYet(); }
    public static void buildXatmiReply(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, int tpurcode) { throw notYet(); }
    public static void buildXatmiFailure(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, int tpurcode, int code) { throw notYet(); }
    public static void buildXatmiSend(XatmiByteBuffer buf, int xatmiEncodingType, String viewType, String viewSubType, DtpInteraction interaction, boolean sendOnly) { throw notYet(); }
    public static void getXatmiData(XatmiByteBuffer buf, DtpInternalMsgSpec msgSpec, DtpInteraction interaction, DtpRecord record) { throw notYet(); }
    public static boolean validateString(String s, int maxLen) { throw notYet(); }
    public static int getEleEncode(String viewType, int dtpDataType, boolean isArray) { throw notYet(); }
    public static int getArrayEncode(String viewType, int dtpDataType, int encodingType) { throw notYet(); }
    public static int findEncodeCharType(String viewType, int dtpDataType, int encodingType, int maxOccurs, int length) { throw notYet(); }
    public static void encodeLength(XatmiByteBuffer buf, int length) { throw notYet(); }
    public static int getLength(ByteBuffer buf) { throw notYet(); }
    public static int getLength(XatmiByteBuffer buf) { throw notYet(); }
    public static void encodeInteger(XatmiByteBuffer buf, int value) { throw notYet(); }
    public static void encodeInteger(ByteBuffer buf, int value) { throw notYet(); }
    public static long getInteger(ByteBuffer buf) { throw notYet(); }
    public static long getInteger(XatmiByteBuffer buf) { throw notYet(); }
    public static void encodeReal(DtpResourceAdapter ra, XatmiByteBuffer buf, double value) { throw notYet(); }
    public static double getReal(XatmiByteBuffer buf) { throw notYet(); }
    public static String getUnicodeString(ByteBuffer buf) { throw notYet(); }
    public static String getUnicodeString(XatmiByteBuffer buf) { throw notYet(); }
    public static byte[] convert2Ascii(String s) { throw notYet(); }
    public static void encodeMcpInteger(int value, XatmiByteBuffer buf) { throw notYet(); }
    public static int decodeMcpInteger(XatmiByteBuffer buf) { throw notYet(); }
    public static byte[] encodeMcpDouble(double value) { throw notYet(); }
    public static double decodeMcpDouble(XatmiByteBuffer buf) { throw notYet(); }
    public static byte[] encodeMcpFloat(float value) { throw notYet(); }
    public static float decodeMcpFloat(XatmiByteBuffer buf) { throw notYet(); }

    private static UnsupportedOperationException notYet() {
        return new UnsupportedOperationException("DtpXatmi: not written yet (issue 4)");
    }
}
