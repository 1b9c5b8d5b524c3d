/*
 * Client-side proxy for the DtpAdmin remote interface: each interface method sends its arguments
 * through the inherited RemoteRef to a remote object and returns what comes back. A static
 * initializer checks once whether RemoteRef offers the reflective invoke(Remote, Method, Object[],
 * long) call. If it does, each method passes a cached Method object and its boxed arguments to
 * that call. Otherwise it uses the stream protocol: newCall, write arguments to the call's output
 * stream, invoke, read the return from the input stream, then done. Runtime and remote exceptions
 * pass through unchanged, and any other checked exception is wrapped in UnexpectedException.
 */
package com.fenrenix.dtp.admin;

import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub so it holds the RemoteRef that every method uses, and implements DtpAdmin so
 * callers can use it in place of the remote object.
 */
public final class DtpAdminImpl_Stub
    extends RemoteStub
    implements DtpAdmin, Remote
{
    /**
     * Signatures in fallback operation order; the int each method passes to newCall is its index
     * here, so getDebugFilePath passes 3 for the fourth entry. Reordering entries without changing
     * those ints would route calls to the wrong remote operation. Array returns are written with
     * [] after the parameter list.
     */
    private static final Operation[] operations = {
        new Operation("void closeDebugFile(int)"),
        new Operation("boolean getBufferTrace()"),
        new Operation("long getDebugFileLength(int)"),
        new Operation("java.lang.String getDebugFilePath(int)"),
        new Operation("com.fenrenix.dtp.admin.DtpLogFileCycleInfo getLogFileCycleInfo()[]"),
        new Operation("com.fenrenix.dtp.admin.DtpRdomInfo getRdomInfo()[]"),
        new Operation("java.lang.String getTraceLevel()"),
        new Operation("int openLogFileCycle(int)"),
        new Operation("int performDump(java.lang.String)"),
        new Operation("byte readDebugFile(int, int)[]"),
        new Operation("void rotateLogFileCycles()"),
        new Operation("void seekDebugFile(int, long)"),
        new Operation("void setBufferTrace(boolean)"),
        new Operation("void setTraceLevel(java.lang.String)"),
        new Operation("void shutdownRa()"),
        new Operation("void testConnect(java.lang.String)")
    };
    
    /**
     * Passed as the stub/skeleton interface hash argument of every fallback newCall; the value is
     * used exactly as given.
     */
    private static final long interfaceHash = -3352932073656711818L;
    
    /**
     * RemoteStub is serializable, so this fixes the serialized form's version for the stub class
     * at 2.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Written only by the static initializer and read by every method to choose between reflective
     * invoke and the newCall protocol.
     */
    private static boolean useNewInvoke;
    /**
     * The Method handles below are filled in by the static block and read only on the useNewInvoke
     * branch; each is handed to invoke to name the method being called.
     */
    private static java.lang.reflect.Method $method_closeDebugFile_0;
    private static java.lang.reflect.Method $method_getBufferTrace_1;
    private static java.lang.reflect.Method $method_getDebugFileLength_2;
    private static java.lang.reflect.Method $method_getDebugFilePath_3;
    private static java.lang.reflect.Method $method_getLogFileCycleInfo_4;
    private static java.lang.reflect.Method $method_getRdomInfo_5;
    private static java.lang.reflect.Method $method_getTraceLevel_6;
    private static java.lang.reflect.Method $method_openLogFileCycle_7;
    private static java.lang.reflect.Method $method_performDump_8;
    private static java.lang.reflect.Method $method_readDebugFile_9;
    private static java.lang.reflect.Method $method_rotateLogFileCycles_10;
    private static java.lang.reflect.Method $method_seekDebugFile_11;
    private static java.lang.reflect.Method $method_setBufferTrace_12;
    private static java.lang.reflect.Method $method_setTraceLevel_13;
    private static java.lang.reflect.Method $method_shutdownRa_14;
    private static java.lang.reflect.Method $method_testConnect_15;
    
    static {
        // A NoSuchMethodException from any lookup in this block, on RemoteRef or on DtpAdmin,
        // leaves the stub on the newCall path.
        try {
            java.lang.Class remoteRefClass = (RemoteRef.class);
            // Probe only: the result is discarded, and the lookup succeeding is what shows the
            // runtime supports reflective invocation.
            remoteRefClass.getMethod("invoke", new java.lang.Class[] {(Remote.class), (java.lang.reflect.Method.class), (java.lang.Object[].class), Long.TYPE });
            // Set before the DtpAdmin lookups so a failing lookup below can still reset it to
            // false in the catch.
            useNewInvoke = true;
            Class dtpAdminClass;
            dtpAdminClass = (DtpAdmin.class);
            // Parameter types must match the DtpAdmin declarations exactly, using Integer.TYPE for
            // int, or getMethod throws and the reflective path is turned off.
            $method_closeDebugFile_0 = dtpAdminClass.getMethod("closeDebugFile", new java.lang.Class[] {Integer.TYPE });
            $method_getBufferTrace_1 = dtpAdminClass.getMethod("getBufferTrace", new java.lang.Class[] {});
            $method_getDebugFileLength_2 = dtpAdminClass.getMethod("getDebugFileLength", new java.lang.Class[] {Integer.TYPE });
            $method_getDebugFilePath_3 = dtpAdminClass.getMethod("getDebugFilePath", new java.lang.Class[] {Integer.TYPE });
            $method_getLogFileCycleInfo_4 = dtpAdminClass.getMethod("getLogFileCycleInfo", new java.lang.Class[] {});
            $method_getRdomInfo_5 = dtpAdminClass.getMethod("getRdomInfo", new java.lang.Class[] {});
            $method_getTraceLevel_6 = dtpAdminClass.getMethod("getTraceLevel", new java.lang.Class[] {});
            $method_openLogFileCycle_7 = dtpAdminClass.getMethod("openLogFileCycle", new java.lang.Class[] {Integer.TYPE });
            $method_performDump_8 = dtpAdminClass.getMethod("performDump", new java.lang.Class[] {(java.lang.String.class) });
            $method_readDebugFile_9 = dtpAdminClass.getMethod("readDebugFile", new java.lang.Class[] {Integer.TYPE, Integer.TYPE });
            $method_rotateLogFileCycles_10 = dtpAdminClass.getMethod("rotateLogFileCycles", new java.lang.Class[] {});
            $method_seekDebugFile_11 = dtpAdminClass.getMethod("seekDebugFile", new java.lang.Class[] {Integer.TYPE, Long.TYPE });
            $method_setBufferTrace_12 = dtpAdminClass.getMethod("setBufferTrace", new java.lang.Class[] {Boolean.TYPE });
            $method_setTraceLevel_13 = dtpAdminClass.getMethod("setTraceLevel", new java.lang.Class[] {(java.lang.String.class) });
            $method_shutdownRa_14 = dtpAdminClass.getMethod("shutdownRa", new java.lang.Class[] {});
            $method_testConnect_15 = dtpAdminClass.getMethod("testConnect", new java.lang.Class[] {(java.lang.String.class) });
        } catch (NoSuchMethodException e1) {
            // Reached when any lookup fails; Method fields already assigned stay set but are never
            // read while this flag is false.
            useNewInvoke = false;
        }
    }
    
    /**
     * Leaves the inherited ref as RemoteStub's no-arg constructor sets it; each method
     * dereferences this.ref, so a usable stub needs a ref.
     */
    public DtpAdminImpl_Stub() {
        super();
    }
    /**
     * The given RemoteRef carries every call made through this stub.
     */
    public DtpAdminImpl_Stub(final RemoteRef ref) {
        super(ref);
    }
    
    /**
     * Sends one int and expects no return value; the remote side's result is only whether an
     * exception comes back.
     */
    public void closeDebugFile(final int $param_int_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The int is autoboxed into the argument array, and the long literal is the opnum
                // argument that reflective invoke takes for this method.
                this.ref
                    .invoke((Remote) this, $method_closeDebugFile_0,
                        new java.lang.Object[] { ($param_int_1) },
                        4389386582658036484L);
            } else {
                // Index 0 selects "void closeDebugFile(int)" in operations.
                final RemoteCall call = this.ref.newCall(this, this.operations, 0, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // Written as a raw int to match the primitive parameter; the receiving side
                    // must read it with readInt.
                    out.writeInt( $param_int_1);
                } catch (java.io.IOException e) {
                    // An IOException while writing means the request was not built intact,
                    // reported as MarshalException.
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                // With no return value nothing is read between invoke and done.
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            // Rethrown unchanged so callers see the original runtime failure, not a wrapper.
            throw e1;
        } catch (final RemoteException e2) {
            // Remote failures, including MarshalException from above, reach the caller as they
            // are.
            throw e2;
        } catch (final Exception e3) {
            // Any other checked exception from invoke is wrapped because the method declares only
            // RemoteException.
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
      }
    
    /**
     * Takes no arguments and returns a primitive boolean.
     */
    public boolean getBufferTrace()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // A null argument array is passed because the method has no parameters.
                final Object $result = this.ref
                    .invoke( this,  $method_getBufferTrace_1,
                        (java.lang.Object[]) null,
                        -1092819057487806826L);
                // Reflective invoke returns primitives boxed, so the Boolean is unwrapped to the
                // declared boolean.
                return ((java.lang.Boolean) $result).booleanValue();
            } else {
                // Index 1 selects "boolean getBufferTrace()"; nothing is written, so invoke
                // follows newCall directly.
                final RemoteCall call = this.ref.newCall(this, this.operations, 1, 
                    interfaceHash);
                this.ref.invoke(call);
                boolean $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // readBoolean mirrors the primitive return type; the read must match how the
                    // remote side writes the value.
                    $result = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // done runs in finally, so the call is released whether reading succeeds or
                    // fails.
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * One int goes out and a primitive long comes back.
     */
    public long getDebugFileLength(final int $param_int_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_getDebugFileLength_2,
                        new java.lang.Object[] { ($param_int_1) },
                        7221039384717439915L);
                // The boxed Long from reflective invoke is unwrapped to the declared long.
                return ((java.lang.Long) $result).longValue();
            } else {
                // Index 2 selects "long getDebugFileLength(int)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 2, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt( $param_int_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                long $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // Read as an eight-byte long, matching the primitive return.
                    $result = in.readLong();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    // Released in finally, as in every method that reads a return value.
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * One int goes out and a String comes back as a serialized object.
     */
    public java.lang.String getDebugFilePath(final int $param_int_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_getDebugFilePath_3,
                        new java.lang.Object[] { ($param_int_1) },
                        -7756581718859242863L);
                // A null result from the remote side passes through as null, since casting null
                // succeeds.
                return ((java.lang.String) $result);
            } else {
                // Index 3 selects "java.lang.String getDebugFilePath(int)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 3, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt( $param_int_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                java.lang.String $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // Object returns use readObject and a cast, unlike the primitive reads in the
                    // methods above.
                    $result = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e1) {
                    // A ClassNotFoundException while resolving the returned object's class is also
                    // reported as UnmarshalException.
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e1);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e2) {
            throw e2;
        } catch (final RemoteException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e4);
        }
        }
    
    /**
     * Returns an array of DtpLogFileCycleInfo entries, each holding a cycle number, directory,
     * file name, time string and size in bytes that were computed where the entry was built.
     */
    public DtpLogFileCycleInfo[] getLogFileCycleInfo()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_getLogFileCycleInfo_4,
                        (java.lang.Object[]) null,
                        -4176930891828028242L);
                // The array arrives by serialization, so its entries hold the values computed when
                // they were built, not fresh file data.
                return ((DtpLogFileCycleInfo[]) $result);
            } else {
                // Index 4 selects the getLogFileCycleInfo entry; nothing is written before invoke.
                final RemoteCall call = this.ref.newCall(this, this.operations, 4, 
                    interfaceHash);
                this.ref.invoke(call);
                DtpLogFileCycleInfo[] $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // DtpLogFileCycleInfo must be loadable on this side, or readObject throws
                    // ClassNotFoundException, which is reported below.
                    $result = (DtpLogFileCycleInfo[]) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e1) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e1);
                } finally {
                    // done runs whether the array was read or not.
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e2) {
            throw e2;
        } catch (final RemoteException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e4);
        }
        }
    
    /**
     * Same pattern as getLogFileCycleInfo, returning a serialized DtpRdomInfo array.
     */
    public DtpRdomInfo[] getRdomInfo()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_getRdomInfo_5,
                        (java.lang.Object[]) null,
                        5758504414218682818L);
                return ((DtpRdomInfo[]) $result);
            } else {
                // Index 5 selects the getRdomInfo entry in operations.
                final RemoteCall call = this.ref.newCall(this, this.operations, 5, 
                    interfaceHash);
                this.ref.invoke(call);
                DtpRdomInfo[] $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // The whole array is read as a single object and cast to its array type.
                    $result = (DtpRdomInfo[]) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e1) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e1);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e2) {
            throw e2;
        } catch (final RemoteException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e4);
        }
        }
    
    /**
     * No arguments; the String result travels as a serialized object.
     */
    public java.lang.String getTraceLevel()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke( this,  $method_getTraceLevel_6,
                        (java.lang.Object[]) null,
                        5667102665966928397L);
                return ((java.lang.String) $result);
            } else {
                // Index 6 selects "java.lang.String getTraceLevel()".
                final RemoteCall call = this.ref.newCall(this, this.operations, 6, 
                    interfaceHash);
                this.ref.invoke(call);
                java.lang.String $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // readObject is used because String is an object type, so a null level can
                    // come back as null.
                    $result = (java.lang.String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e1) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e1);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e2) {
            throw e2;
        } catch (final RemoteException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e4);
        }
        }
    
    /**
     * One int goes out and a primitive int comes back.
     */
    public int openLogFileCycle(final int $param_int_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_openLogFileCycle_7,
                        new java.lang.Object[] { ($param_int_1) },
                        6471055579020162095L);
                // The boxed Integer from reflective invoke is unwrapped to the declared int.
                return ((java.lang.Integer) $result).intValue();
            } else {
                // Index 7 selects "int openLogFileCycle(int)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 7, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt( $param_int_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                int $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // Read with readInt to match the primitive return type.
                    $result = in.readInt();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * One String goes out and a primitive int comes back.
     */
    public int performDump(final java.lang.String $param_String_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_performDump_8,
                        new java.lang.Object[] { ($param_String_1) },
                        1078234458829023318L);
                // The boxed Integer result is unwrapped; the path string went out as an object
                // inside the argument array.
                return ((java.lang.Integer) $result).intValue();
            } else {
                // Index 8 selects "int performDump(java.lang.String)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 8, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // The String is written as an object, so a null argument travels as null,
                    // unlike the primitive arguments of other methods.
                    out.writeObject( $param_String_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                int $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // The int result is read as a primitive.
                    $result = in.readInt();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * Two ints go out and a byte array comes back.
     */
    public byte[] readDebugFile(final int $param_int_1, final int $param_int_2)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                final Object $result = this.ref
                    .invoke(this, $method_readDebugFile_9,
                        new java.lang.Object[] { ($param_int_1),
                            ($param_int_2) },
                        7150734048810091288L);
                return ((byte[]) $result);
            } else {
                // Index 9 selects "byte readDebugFile(int, int)[]".
                final RemoteCall call = this.ref.newCall(this, this.operations, 9, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // The first int is written before the second, the order in which the remote
                    // side reads them.
                    out.writeInt( $param_int_1);
                    out.writeInt( $param_int_2);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                byte[] $result;
                try {
                    final java.io.ObjectInput in = call.getInputStream();
                    // The byte array arrives as one serialized object, not as a raw byte stream,
                    // so it is read with readObject and cast.
                    $result = (byte[]) in.readObject();
                } catch (java.io.IOException e) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e);
                } catch (java.lang.ClassNotFoundException e1) {
                    throw new java.rmi.UnmarshalException(
                        "error unmarshalling return", e1);
                } finally {
                    this.ref.done(call);
                }
                return $result;
            }
        } catch (final RuntimeException e2) {
            throw e2;
        } catch (final RemoteException e3) {
            throw e3;
        } catch (final Exception e4) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e4);
        }
        }
    
    /**
     * No arguments and no return value.
     */
    public void rotateLogFileCycles()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // A null argument array is used because the method takes no parameters.
                this.ref
                    .invoke(this, $method_rotateLogFileCycles_10,
                        (java.lang.Object[]) null,
                        8397959214985286357L);
            } else {
                // Index 10 selects "void rotateLogFileCycles()"; the fallback only opens, invokes
                // and finishes the call.
                final RemoteCall call = this.ref.newCall(this, this.operations, 10, 
                    interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
      }
    
    /**
     * Sends an int followed by a long and expects no result.
     */
    public void seekDebugFile(final int $param_int_1, final long $param_long_2)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The int is autoboxed and the long is boxed explicitly, so the array holds
                // Integer then Long to match the int, long parameters.
                this.ref.invoke(this, $method_seekDebugFile_11,
                    new java.lang.Object[] {
                        ($param_int_1), new java.lang.Long($param_long_2) },
                    2084844934911011942L);
            } else {
                // Index 11 selects "void seekDebugFile(int, long)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 11, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt( $param_int_1);
                    // writeLong follows writeInt, so the stream holds 4 bytes and then 8 bytes in
                    // that order.
                    out.writeLong( $param_long_2);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * Sends one boolean and expects no result.
     */
    public void setBufferTrace(final boolean $param_boolean_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The boolean is boxed by choosing one of the shared Boolean constants.
                this.ref.invoke(this, $method_setBufferTrace_12,
                    new java.lang.Object[] {
                        $param_boolean_1 ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE },
                    6703706337013507187L);
            } else {
                // Index 12 selects "void setBufferTrace(boolean)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 12, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // Written as a primitive boolean, matching the parameter type.
                    out.writeBoolean( $param_boolean_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * Sends one String and expects no result.
     */
    public void setTraceLevel(final java.lang.String $param_String_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The level string is passed as the only element of the argument array.
                this.ref.invoke(this, $method_setTraceLevel_13,
                    new java.lang.Object[] { ($param_String_1) },
                    -4248169576517068049L);
            } else {
                // Index 13 selects "void setTraceLevel(java.lang.String)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 13, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // Written with writeObject, so null is carried as null.
                    out.writeObject( $param_String_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
    
    /**
     * No arguments and no return value; the outcome shows only through whether an exception is
     * thrown.
     */
    public void shutdownRa()
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // A null argument array is passed because the method has no parameters.
                this.ref
                    .invoke(this, $method_shutdownRa_14,
                        (java.lang.Object[]) null,
                        -4534825038332968181L);
            } else {
                // Index 14 selects "void shutdownRa()".
                final RemoteCall call = this.ref.newCall(this, this.operations, 14, 
                    interfaceHash);
                this.ref.invoke(call);
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
      }
    
    /**
     * Sends one String and returns nothing; a failure shows up as an exception from invoke.
     */
    public void testConnect(final java.lang.String $param_String_1)
        throws RemoteException
    {
        try {
            if (useNewInvoke) {
                // The argument goes as the only element of the array, together with this method's
                // opnum literal.
                this.ref.invoke(this, $method_testConnect_15,
                    new java.lang.Object[] { ($param_String_1) },
                    -5534258555234444533L);
            } else {
                // Index 15, the last entry, selects "void testConnect(java.lang.String)".
                final RemoteCall call = this.ref.newCall(this, this.operations, 15, 
                    interfaceHash);
                try {
                    final java.io.ObjectOutput out = call.getOutputStream();
                    // The String is written as an object, so a null argument is sent as null.
                    out.writeObject( $param_String_1);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling arguments", 
                        e);
                }
                this.ref.invoke(call);
                // done releases the call once invoke returns; there is no result to read.
                this.ref.done(call);
            }
        } catch (final RuntimeException e1) {
            throw e1;
        } catch (final RemoteException e2) {
            throw e2;
        } catch (final Exception e3) {
            throw new java.rmi.UnexpectedException(
                "undeclared checked exception", e3);
        }
        }
}
