/*
 * Receives incoming Java RMI calls for a DtpAdminImpl remote object and turns each one into a
 * direct method call on it. dispatch first settles which operation was requested: either an
 * operation number checked against the interface hash, or a per-method hash mapped to that number.
 * It then reads the arguments from the call's input stream, releases that stream, invokes the
 * server method and writes any return value to the result stream. The operations table lists the
 * sixteen methods in the same order as the case numbers used by dispatch.
 */
package com.fenrenix.dtp.admin;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

public final class DtpAdminImpl_Skel implements Skeleton {
    /**
     * Hash of the remote interface as a whole; dispatch checks the same value when a caller sends
     * a non-negative operation number.
     */
    private static final long interfaceHash = -3352932073656711818L;
    /**
     * Index in this array equals the case number in dispatch, for example index 9 is readDebugFile
     * and index 15 is testConnect, so adding or reordering entries means renumbering both the hash
     * mapping and the switch.
     */
    private static final Operation[] operations = {new Operation("void closeDebugFile(int)"), new Operation("boolean getBufferTrace()"), new Operation("long getDebugFileLength(int)"), new Operation("java.lang.String getDebugFilePath(int)"), new Operation("com.fenrenix.dtp.admin.DtpLogFileCycleInfo getLogFileCycleInfo()[]"), new Operation("com.fenrenix.dtp.admin.DtpRdomInfo getRdomInfo()[]"), new Operation("java.lang.String getTraceLevel()"), new Operation("int openLogFileCycle(int)"), new Operation("int performDump(java.lang.String)"), new Operation("byte readDebugFile(int, int)[]"), new Operation("void rotateLogFileCycles()"), new Operation("void seekDebugFile(int, long)"), new Operation("void setBufferTrace(boolean)"), new Operation("void setTraceLevel(java.lang.String)"), new Operation("void shutdownRa()"), new Operation("void testConnect(java.lang.String)")};

    @Override
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
        // A non-negative opnum is used directly as an index into operations, so it is only
        // accepted when the caller's interface hash matches exactly.
        if (opnum >= 0) {
            if (hash != -3352932073656711818L) {
                throw new SkeletonMismatchException("interface hash mismatch");
            }
        } else if (hash == 4389386582658036484L) {
            opnum = 0;
        } else if (hash == -1092819057487806826L) {
            opnum = 1;
        } else if (hash == 7221039384717439915L) {
            opnum = 2;
        } else if (hash == -7756581718859242863L) {
            opnum = 3;
        } else if (hash == -4176930891828028242L) {
            opnum = 4;
        } else if (hash == 5758504414218682818L) {
            opnum = 5;
        } else if (hash == 5667102665966928397L) {
            opnum = 6;
        } else if (hash == 6471055579020162095L) {
            opnum = 7;
        } else if (hash == 1078234458829023318L) {
            opnum = 8;
        } else if (hash == 7150734048810091288L) {
            opnum = 9;
        } else if (hash == 8397959214985286357L) {
            opnum = 10;
        } else if (hash == 2084844934911011942L) {
            opnum = 11;
        } else if (hash == 6703706337013507187L) {
            opnum = 12;
        } else if (hash == -4248169576517068049L) {
            opnum = 13;
        } else if (hash == -4534825038332968181L) {
            opnum = 14;
        } else if (hash == -5534258555234444533L) {
            opnum = 15;
        } else {
            throw new UnmarshalException("invalid method hash");
        }
        // The cast throws ClassCastException if the registered object is not a DtpAdminImpl.
        DtpAdminImpl server = (DtpAdminImpl) obj;
        switch (opnum) {
            case 0: {
                int fileIndex;
                try {
                    ObjectInput in = call.getInputStream();
                    // Arguments must be read in the same order and with the same primitive types
                    // the caller wrote them; here a single int.
                    fileIndex = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    // Releasing in finally frees the input stream even when reading fails, and it
                    // must happen before the server method runs and before getResultStream is
                    // requested.
                    call.releaseInputStream();
                }
                server.closeDebugFile(fileIndex);
                try {
                    // A void method still asks for the result stream with true to send a
                    // normal-return header, even though nothing is written after it.
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 1: {
                // Methods without arguments read nothing but still release the input stream before
                // invoking the server.
                call.releaseInputStream();
                boolean $result = server.getBufferTrace();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    // Primitive results are written with the matching primitive write method, so
                    // the caller must read a boolean here.
                    out.writeBoolean($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 2: {
                int fileIndex;
                try {
                    ObjectInput in = call.getInputStream();
                    fileIndex = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                long $result = server.getDebugFileLength(fileIndex);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeLong($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 3: {
                int fileIndex;
                try {
                    ObjectInput in = call.getInputStream();
                    fileIndex = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                String $result = server.getDebugFilePath(fileIndex);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    // Object results, including Strings and arrays, go through object
                    // serialization, so a null return is sent as null.
                    out.writeObject($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 4: {
                call.releaseInputStream();
                // The array and its DtpLogFileCycleInfo elements are serialized as one object
                // graph, so the element type must be serializable for the return to succeed.
                DtpLogFileCycleInfo[] $result = server.getLogFileCycleInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 5: {
                call.releaseInputStream();
                DtpRdomInfo[] $result = server.getRdomInfo();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 6: {
                call.releaseInputStream();
                String $result = server.getTraceLevel();
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 7: {
                int cycleIndex;
                try {
                    ObjectInput in = call.getInputStream();
                    cycleIndex = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                int $result = server.openLogFileCycle(cycleIndex);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 8: {
                String dumpArg;
                try {
                    ObjectInput in = call.getInputStream();
                    // Object arguments can also fail with ClassNotFoundException, which is wrapped
                    // the same way as an I/O failure.
                    dumpArg = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                int $result = server.performDump(dumpArg);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 9: {
                int fileIndex;
                int length;
                try {
                    ObjectInput in = call.getInputStream();
                    // Two ints are read in order, fileIndex first and length second; a caller
                    // sending them swapped would ask for the wrong file and size without any error
                    // here.
                    fileIndex = in.readInt();
                    length = in.readInt();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                // The byte array returned by readDebugFile is sent whole as one serialized object.
                byte[] $result = server.readDebugFile(fileIndex, length);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject($result);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 10: {
                call.releaseInputStream();
                // rotateLogFileCycles takes no input and returns nothing, so only the release and
                // the normal-return header surround the call.
                server.rotateLogFileCycles();
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 11: {
                int fileIndex;
                long position;
                try {
                    ObjectInput in = call.getInputStream();
                    // The position is read as a long after the int file index, giving 4 bytes then
                    // 8 bytes of data in this order.
                    fileIndex = in.readInt();
                    position = in.readLong();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.seekDebugFile(fileIndex, position);
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 12: {
                boolean enabled;
                try {
                    ObjectInput in = call.getInputStream();
                    // The boolean flag is read as a primitive, matching the boolean parameter of
                    // setBufferTrace.
                    enabled = in.readBoolean();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.setBufferTrace(enabled);
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 13: {
                String traceLevel;
                try {
                    ObjectInput in = call.getInputStream();
                    // The trace level arrives as a serialized String and is passed to
                    // setTraceLevel as received.
                    traceLevel = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.setTraceLevel(traceLevel);
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 14: {
                call.releaseInputStream();
                // shutdownRa runs before the result stream is opened, so the caller only gets its
                // normal return after the call itself has completed.
                server.shutdownRa();
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            case 15: {
                String target;
                try {
                    ObjectInput in = call.getInputStream();
                    // The target String is read as an object and then passed unchanged to
                    // testConnect.
                    target = (String) in.readObject();
                } catch (IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } catch (ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                } finally {
                    call.releaseInputStream();
                }
                server.testConnect(target);
                try {
                    call.getResultStream(true);
                    return;
                } catch (IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
            }
            // Reached only when a non-negative opnum with a matching interface hash is 16 or more,
            // since the hash mapping above only yields 0 to 15.
            default:
                throw new UnmarshalException("invalid method number");
        }
    }

    @Override
    public Operation[] getOperations() {
        // A copy is returned so callers cannot change the shared static table that dispatch
        // numbering depends on.
        return operations.clone();
    }

}
