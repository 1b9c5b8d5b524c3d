/*
 * Server-side RMI-IIOP tie that takes admin requests from the ORB and forwards them to a
 * DtpAdminImplIiop target. The ORB calls _invoke with an operation name and an input stream, and
 * _invoke picks a branch by that name. Each branch reads the arguments in order, calls the target
 * and writes any result into a reply stream created by the ResponseHandler. setTarget must run
 * before requests arrive, orb connects the tie, and deactivate undoes both. Class objects for
 * String and the array types are looked up once and cached in static fields shared by every tie.
 */
package com.fenrenix.dtp.admin;

import java.io.Serializable;

public class _DtpAdminImplIiop_Tie extends org.omg.CORBA_2_3.portable.ObjectImpl implements javax.rmi.CORBA.Tie {
/**
 * Every request is forwarded to this target; it stays null until setTarget runs and becomes null
 * again after deactivate, so a request arriving then fails inside _invoke.
 */
private com.fenrenix.dtp.admin.DtpAdminImplIiop target = null;
/**
 * The single repository id returned by _ids, naming the remote interface this tie serves.
 */
private static final String[] _type_ids = {
    "RMI:com.fenrenix.dtp.admin.DtpAdmin:0000000000000000"
};
/**
 * Lazily filled caches for the classes passed to read_value and write_value; a race only repeats
 * the lookup, since every thread stores the same Class.
 */
static Class stringClass;
static Class logFileCycleInfoArrayClass;
static Class rdomInfoArrayClass;
static Class byteArrayClass;

public String[] _ids() {
    return _type_ids;
}

/**
 * Arguments must be read in the same order and with the same wire types the caller wrote them, for
 * example an int as read_long and a long as read_longlong, or every later value is misread.
 */
public org.omg.CORBA.portable.OutputStream _invoke(String method, org.omg.CORBA.portable.InputStream _in, org.omg.CORBA.portable.ResponseHandler reply) throws org.omg.CORBA.SystemException {
    try {
        org.omg.CORBA_2_3.portable.InputStream in = (org.omg.CORBA_2_3.portable.InputStream) _in;
        // Operations are dispatched on the eighth character of their name
        switch (method.charAt(7)) {
            case 'g':
                // Names starting with _get_ or _set_ are attribute accessors, mapped here to the
                // target's getX and setX methods.
                if (method.equals("_get_logFileCycleInfo")) {
                    com.fenrenix.dtp.admin.DtpLogFileCycleInfo[] _result;
                    _result = (com.fenrenix.dtp.admin.DtpLogFileCycleInfo[])target.getLogFileCycleInfo();
                    org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                    // Arrays and Strings go through write_value as value types, which carries the
                    // class so the receiver can rebuild the object, null included.
                    out.write_value(castArray(_result), logFileCycleInfoArrayClass != null ? logFileCycleInfoArrayClass : (logFileCycleInfoArrayClass = classForName("[Lcom.fenrenix.dtp.admin.DtpLogFileCycleInfo;")));
                    return out;
                } else if (method.equals("getDebugFilePath")) {
                    int num;
                    num = in.read_long();
                    String _result;
                    _result = (String)target.getDebugFilePath(num);
                    org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                    out.write_value(_result, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    return out;
                } else if (method.equals("getDebugFileLength")) {
                    int num;
                    num = in.read_long();
                    long _result;
                    _result = target.getDebugFileLength(num);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    out.write_longlong(_result);
                    return out;
                }
                break;
            // "openLogFileCycle" has 'F' at index 7.
            case 'F':
                if (method.equals("openLogFileCycle")) {
                    int numDays;
                    numDays = in.read_long();
                    int _result;
                    _result = target.openLogFileCycle(numDays);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    out.write_long(_result);
                    return out;
                }
                break;
            // "shutdownRa" and "testConnect" both have 'n' at index 7; neither returns a value, so
            // the reply stream is left empty.
            case 'n':
                if (method.equals("shutdownRa")) {
                    target.shutdownRa();
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                } else if (method.equals("testConnect")) {
                    String host;
                    host = (String)in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    target.testConnect(host);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                }
                break;
            case 'o':
                // "_get_rdomInfo" and "rotateLogFileCycles" share 'o' at index 7.
                if (method.equals("_get_rdomInfo")) {
                    com.fenrenix.dtp.admin.DtpRdomInfo[] _result;
                    _result = (com.fenrenix.dtp.admin.DtpRdomInfo[])target.getRdomInfo();
                    org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                    out.write_value(castArray(_result), rdomInfoArrayClass != null ? rdomInfoArrayClass : (rdomInfoArrayClass = classForName("[Lcom.fenrenix.dtp.admin.DtpRdomInfo;")));
                    return out;
                } else if (method.equals("rotateLogFileCycles")) {
                    target.rotateLogFileCycles();
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                }
                break;
            case 'u':
                if (method.equals("seekDebugFile")) {
                    int num;
                    long loc;
                    // The file number is read before the 64-bit position, matching the parameter
                    // order of seekDebugFile.
                    num = in.read_long();
                    loc = in.read_longlong();
                    target.seekDebugFile(num, loc);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                } else if (method.equals("readDebugFile")) {
                    int num;
                    int numToRead;
                    num = in.read_long();
                    numToRead = in.read_long();
                    byte[] _result;
                    _result = target.readDebugFile(num, numToRead);
                    org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                    // The byte array is sent as a single value with class [B rather than as a
                    // primitive sequence.
                    out.write_value(castArray(_result), byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B")));
                    return out;
                }
                break;
            case 'b':
                if (method.equals("closeDebugFile")) {
                    int num;
                    num = in.read_long();
                    target.closeDebugFile(num);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                }
                break;
            // "performDump" has 'D' at index 7; the int the target returns is written back with
            // write_long.
            case 'D':
                if (method.equals("performDump")) {
                    String fileName;
                    fileName = (String)in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    int _result;
                    _result = target.performDump(fileName);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    out.write_long(_result);
                    return out;
                }
                break;
            case 'a':
                // "_set_traceLevel" and "_get_traceLevel" share 'a' at index 7.
                if (method.equals("_set_traceLevel")) {
                    String level;
                    level = (String)in.read_value(stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    target.setTraceLevel(level);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                } else if (method.equals("_get_traceLevel")) {
                    String _result;
                    _result = (String)target.getTraceLevel();
                    org.omg.CORBA_2_3.portable.OutputStream out = (org.omg.CORBA_2_3.portable.OutputStream) reply.createReply();
                    out.write_value(_result, stringClass != null ? stringClass : (stringClass = classForName("java.lang.String")));
                    return out;
                }
                break;
            case 'f':
                // "_get_bufferTrace" and "_set_bufferTrace" share 'f' at index 7; the flag travels
                // as a CORBA boolean in both directions.
                if (method.equals("_get_bufferTrace")) {
                    boolean _result;
                    _result = target.getBufferTrace();
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    out.write_boolean(_result);
                    return out;
                } else if (method.equals("_set_bufferTrace")) {
                    boolean bufferTrace;
                    bufferTrace = in.read_boolean();
                    target.setBufferTrace(bufferTrace);
                    org.omg.CORBA.portable.OutputStream out = reply.createReply();
                    return out;
                }
                break;
            }

        // Reached when no case matched or a case's names all failed the equals check.
        throw new org.omg.CORBA.BAD_OPERATION();
    } catch (org.omg.CORBA.SystemException ex) {
    // CORBA system exceptions, including BAD_OPERATION above, go back to the ORB unchanged.
    throw ex;
} catch (Throwable ex) {
// Any other failure, whether from the target, a cast or a class lookup, is wrapped so the ORB can
// send it to the caller as an unknown exception.
throw new org.omg.CORBA.portable.UnknownException(ex);
}
}

/**
 * Only narrows the type for write_value; arrays are Serializable, so the cast cannot fail for the
 * arrays passed here.
 */
private Serializable castArray(Object array) {
    return (Serializable) array;
}

static Class classForName(java.lang.String className) {
    try {
        return Class.forName(className);
    } catch (ClassNotFoundException ex) {
        // ClassNotFoundException is checked, so it is turned into an Error that _invoke still
        // catches as a Throwable and reports as UnknownException.
        throw new NoClassDefFoundError(ex.getMessage());
    }
}

/**
 * Disconnects from the ORB first, while the delegate that _orb needs is still set, then clears the
 * delegate and the target.
 */
public void deactivate() {
_orb().disconnect(this);
_set_delegate(null);
target = null;
}

public java.rmi.Remote getTarget() {
    return target;
}

public org.omg.CORBA.ORB orb() {
    return _orb();
}

/**
 * Connecting registers this tie with the given ORB so it can receive requests.
 */
public void orb(org.omg.CORBA.ORB orb) {
    orb.connect(this);
}

/**
 * Throws ClassCastException if the Remote is not a DtpAdminImplIiop, leaving the old target in
 * place.
 */
public void setTarget(java.rmi.Remote target) {
    this.target = (com.fenrenix.dtp.admin.DtpAdminImplIiop)target;
}

public org.omg.CORBA.Object thisObject() {
    return this;
}

}
