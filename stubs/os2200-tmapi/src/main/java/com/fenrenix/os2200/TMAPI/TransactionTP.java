/*
 * Stand-in for the OS 2200 host's transaction API (TMAPI), which exists only on an OS 2200
 * host: an in-JVM transaction manager. The services it calls are served by the threads waiting
 * in receive_opendtp_request (the adapter's DtpInboundWorkDirect), one request at a time each.
 *
 * Request (64-byte header, then the data): bytes 0-7 message number, 8 view type (0 X_OCTET,
 * 1 X_C_TYPE, 2 X_COMMON), 9 transaction flag, 16-31 view subtype, 32-63 service name.
 * Reply (32-byte header, then the data): bytes 0-7 the message number, 8 view type, 12-27 view
 * subtype, 28-31 tpurcode. Message numbers keep byte 0 zero, so a nonzero byte 0 in a reply is
 * the XATMI error code of a failed request (the server then hands back the request itself).
 *
 * Each message of a conversation (connect, send) is served as one request as soon as it is sent,
 * whatever the send-only/receive-only flags. receive hands back the replies in order; the last
 * one outstanding ends with the event of the service's return (TPEV_SVCSUCC, TPEV_SVCFAIL or
 * TPEV_SVCERR), after which the caller may send again on the same descriptor. A call made inside
 * a TransactionTX transaction carries it (byte 9), and a service failure marks it rollback-only.
 */
package com.fenrenix.os2200.TMAPI;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class TransactionTP {

    /** XATMI error names by number. */
    private static final String[] ERRORS = { "", "TPEABORT", "TPEBADDESC", "TPEBLOCK", "TPEINVAL", "TPELIMIT",
        "TPENOENT", "TPEOS", "TPEPERM", "TPEPROTO", "TPESVCERR", "TPESVCFAIL", "TPESYSTEM", "TPETIME", "TPETRAN",
        "TPGOTSIG", "TPERMERR", "TPEITYPE", "TPEOTYPE", "TPERELEASE", "TPEHAZARD", "TPEHEURISTIC", "TPEEVENT" };
    private static final int TPESVCFAIL = 11, TPESYSTEM = 12;
    private static final String[] VIEW_TYPES = { "X_OCTET", "X_C_TYPE", "X_COMMON" };
    /** Seconds a caller waits for a reply (then TPETIME), and a server for a request. */
    private static final int BLOCKTIME = 60, SERVER_POLL = 10;

    private static final BlockingQueue<Request> requests = new LinkedBlockingQueue<Request>();
    private static final Map<Long, Request> served = new ConcurrentHashMap<Long, Request>();
    private static final Map<Integer, Descriptor> descriptors = new ConcurrentHashMap<Integer, Descriptor>();
    private static final AtomicLong messageNumbers = new AtomicLong();
    private static final AtomicInteger cds = new AtomicInteger();
    private static final ThreadLocal<Long> tpurcode = new ThreadLocal<Long>();

    public static class Buffer {
        private final int viewType;
        private final String viewSubType;
        private byte[] data;

        private Buffer(int viewType, String viewSubType, int len) {
            this.viewType = viewType;
            this.viewSubType = viewSubType;
            this.data = new byte[len];
        }

        public int length() {
            return data.length;
        }

        public byte[] getByte(int offset, int len) {
            return Arrays.copyOfRange(data, offset, offset + len);
        }

        public void setByte(int offset, byte[] bytes) {
            System.arraycopy(bytes, 0, data, offset, bytes.length);
        }
    }

    /** A call or conversation: its service and the requests whose replies it hasn't received. */
    private static class Descriptor {
        final String service;
        final Deque<Request> outstanding = new ArrayDeque<Request>();

        Descriptor(String service) {
            this.service = service;
        }
    }

    /** One request to a service and, once served, its reply. */
    private static class Request {
        final long number = messageNumbers.incrementAndGet();
        final byte[] message;
        final TransactionTX.Transaction tx = TransactionTX.current.get();
        final CountDownLatch replied = new CountDownLatch(1);
        byte[] reply;

        Request(String service, Buffer buf, int len) throws TPException {
            byte[] name = service.getBytes();
            byte[] subType = buf.viewSubType == null ? new byte[0] : buf.viewSubType.getBytes();
            if (name.length > 32 || subType.length > 16) {
                throw new TPException("TPEINVAL", "TPEINVAL");
            }
            ByteBuffer bb = ByteBuffer.allocate(64 + len);
            bb.putLong(number).put((byte) buf.viewType).put((byte) (tx == null ? 0 : 1));
            bb.position(16);
            bb.put(subType).position(32);
            bb.put(name).position(64);
            bb.put(buf.data, 0, len);
            message = bb.array();
        }

        /** The XATMI error code of the reply, 0 for success; waits up to BLOCKTIME for it. */
        int await() throws TPException {
            try {
                if (!replied.await(BLOCKTIME, TimeUnit.SECONDS)) {
                    throw new TPException("TPETIME", "TPETIME");
                }
            } catch (InterruptedException e) {
                throw new TPException("TPGOTSIG", "TPGOTSIG");
            }
            return reply[0];
        }
    }

    public static Buffer allocate(String viewType, String viewSubType, int len) throws TPException {
        int type = Arrays.asList(VIEW_TYPES).indexOf(viewType);
        if (type < 0) {
            throw new TPException("TPENOENT", "TPENOENT: unknown buffer type " + viewType);
        }
        return new Buffer(type, viewSubType, len);
    }

    public static void free(Buffer buf) {
        buf.data = null;
    }

    public static int acall(String service, Buffer buf, int len, long flags) throws TPException {
        int cd = cds.incrementAndGet();
        descriptors.put(cd, new Descriptor(service));
        send(cd, buf, len, 0);
        return cd;
    }

    public static int connect(String service, Buffer buf, int len, int flags) throws TPException {
        return acall(service, buf, len, flags);
    }

    public static void send(int cd, Buffer buf, int len, int flags) throws TPException {
        Descriptor descriptor = descriptor(cd);
        Request request = new Request(descriptor.service, buf, len);
        synchronized (descriptor) {
            descriptor.outstanding.addLast(request);
        }
        requests.add(request);
    }

    public static void getReply(int cd, Buffer buf, long flags) throws TPException {
        Descriptor descriptor = descriptor(cd);
        int error = next(descriptor, buf);
        synchronized (descriptor) {
            if (descriptor.outstanding.isEmpty()) {
                descriptors.remove(cd);
            }
        }
        if (error != 0) {
            throw new TPException(ERRORS[error], ERRORS[error]);
        }
    }

    public static void receive(int cd, Buffer buf) throws TPException {
        Descriptor descriptor = descriptor(cd);
        int error = next(descriptor, buf);
        synchronized (descriptor) {
            if (!descriptor.outstanding.isEmpty()) {
                return;
            }
        }
        String event = error == 0 ? "TPEV_SVCSUCC" : error == TPESVCFAIL ? "TPEV_SVCFAIL" : "TPEV_SVCERR";
        throw new TPException("TPEEVENT", "TPEEVENT " + event);
    }

    public static void call(String service, Buffer in, int len, Buffer out, long flags) throws TPException {
        getReply(acall(service, in, len, flags), out, flags);
    }

    /** The tpurcode of the last reply this thread received. */
    public static long getTpurcode() {
        Long code = tpurcode.get();
        return code == null ? 0 : code;
    }

    /**
     * Called by a server thread: hands back the reply to the request it was given last (a
     * buffer shorter than a reply header is none) and waits for the next request. With none
     * for SERVER_POLL seconds it returns the one-byte poll buffer 'b'.
     */
    public static byte[] receive_opendtp_request(byte[] previousReply) {
        if (previousReply.length >= 32) {
            Request request = served.remove(ByteBuffer.wrap(previousReply).getLong() & 0xFFFFFFFFFFFFFFL);
            if (request != null) {
                int error = previousReply[0];
                if (request.tx != null && (error == TPESVCFAIL || error == TPESYSTEM)) {
                    request.tx.rollbackOnly = true;
                }
                request.reply = previousReply;
                request.replied.countDown();
            }
        }
        try {
            Request request = requests.poll(SERVER_POLL, TimeUnit.SECONDS);
            if (request != null) {
                served.put(request.number, request);
                return request.message;
            }
        } catch (InterruptedException e) {
        }
        return new byte[] { 'b' };
    }

    /** Makes the transaction of the caller of this request the server thread's own. */
    public static void import_txn_xatmi_to_ejb(byte[] request) {
        Request caller = served.get(ByteBuffer.wrap(request).getLong());
        TransactionTX.current.set(caller == null ? null : caller.tx);
    }

    public static void txn_xatmi_to_ejb_suspend() {
        TransactionTX.current.remove();
    }

    private static Descriptor descriptor(int cd) throws TPException {
        Descriptor descriptor = descriptors.get(cd);
        if (descriptor == null) {
            throw new TPException("TPEBADDESC", "TPEBADDESC");
        }
        return descriptor;
    }

    /**
     * Waits for the oldest outstanding reply of the descriptor and puts its data and tpurcode in
     * buf. Returns the reply's error code.
     */
    private static int next(Descriptor descriptor, Buffer buf) throws TPException {
        Request request;
        synchronized (descriptor) {
            request = descriptor.outstanding.peekFirst();
        }
        if (request == null) {
            throw new TPException("TPEPROTO", "TPEPROTO");
        }
        int error;
        try {
            error = request.await();
        } finally {
            synchronized (descriptor) {
                descriptor.outstanding.removeFirst();
            }
        }
        // only a served request has a reply header and data; the other errors hand back none
        boolean answered = error == 0 || error == TPESVCFAIL;
        tpurcode.set(answered ? ByteBuffer.wrap(request.reply).getInt(28) : 0L);
        buf.data = answered ? Arrays.copyOfRange(request.reply, 32, request.reply.length) : new byte[0];
        return error;
    }
}
