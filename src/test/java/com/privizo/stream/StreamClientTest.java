/*
 * Checks the stream protocol at two levels: the byte layout that Packet.parse and the command
 * classes agree on, and live StreamClient connections to two local StreamServer instances. The
 * connection tests cover chunked ECG upload through CommandStreamBuffer, offset acknowledgements
 * routed to the listener versus replies routed to a send callback, a dropped or refused
 * connection, and a reconnect that replaces the write-loop thread. Every live check polls through
 * await, so a timing problem shows as a TimeoutException after ten seconds rather than a hang.
 */
package com.privizo.stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privizo.stream.command.OffsetAckCommand;
import com.privizo.stream.command.OffsetDataCommand;
import com.privizo.stream.command.ResponseCommand;
import com.privizo.stream.command.TypedCommand;
import com.privizo.stream.response.Subtype3Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import standin.stream.StreamServer;

/** The ECG stream to the stream stand-in on 127.0.0.1 (host from -Dstream.host, the code's port). */
@RunWith(RobolectricTestRunner.class)
public class StreamClientTest {
    /**
     * Listens on StreamClient.SERVER_PORT; the chunk and drop assertions read its state, so tests
     * that must not disturb it connect to other on the next port.
     */
    private static StreamServer server;
    /** A second stand-in, so that these tests' chunks and dropped connections stay apart. */
    private static StreamServer other;

    @BeforeClass
    public static void startServer() throws Exception {
        // No server is started on SERVER_PORT + 2, which aFailedConnectIsReportedAsAnError relies
        // on.
        server = StreamServer.start(StreamClient.SERVER_PORT);
        other = StreamServer.start(StreamClient.SERVER_PORT + 1);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
        other.stop();
    }

    @Test
    public void packetsEncodeAndParse() {
        byte[] data = {7, 8, 9};
        // Layout as asserted: byte 0 is 0 for a plain command, byte 2 is 5 for offset data, then
        // the offset in six big-endian bytes (258 = 0x0102 gives 0, 0, 0, 0, 1, 2) and finally the
        // data 7, 8, 9.
        assertArrayEquals(new byte[]{0, 0, 5, 0, 0, 0, 0, 1, 2, 7, 8, 9}, new OffsetDataCommand(258, data, false).toBytes());
        // Marking the command as a request sets byte 0 to 1, and byte 1 then holds a value from 1
        // to 3 instead of 0.
        byte[] request = new OffsetDataCommand(1, data, true).toBytes();
        assertEquals(1, request[0]);
        assertTrue(request[1] >= 1 && request[1] <= 3);

        // After parsing, the payload is everything past the three header bytes: the six offset
        // bytes followed by the data.
        OffsetDataCommand parsed = (OffsetDataCommand) Packet.parse(new OffsetDataCommand(258, data, false).toBytes());
        assertArrayEquals(new byte[]{0, 0, 0, 0, 1, 2, 7, 8, 9}, parsed.getPayload());
        // Type 6 is an offset acknowledgement; its payload is only the six-byte offset, here 42.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 42}, ((OffsetAckCommand) Packet.parse(new byte[]{0, 0, 6, 0, 0, 0, 0, 0, 42})).getPayload());
        // Responses start with 0, 2; the fourth byte picks the class, 3 giving Subtype3Response
        // and 0 the plain ResponseCommand.
        assertTrue(Packet.parse(new byte[]{0, 2, 9, 3}) instanceof Subtype3Response);
        assertEquals(ResponseCommand.class, Packet.parse(new byte[]{0, 2, 9, 0}).getClass());
        // Type 4 with nothing after the three header bytes parses to null rather than throwing.
        assertEquals(null, Packet.parse(new byte[]{0, 0, 4}));

        // Byte 0 of 4 selects TypedCommand; the test expects commandType 12 from the 12 byte, a
        // timestamp of 256 from the 0, 0, 0, 0, 1, 0 run (1 × 256), and the last byte, 55, alone
        // as payload.
        byte[] typed = {4, 0, 0, 0, 1, 'u', 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 1, 0, 0, 0, 0, 1, 0, 55};
        TypedCommand t = (TypedCommand) Packet.parse(typed);
        assertEquals(12L, (long) t.commandType);
        assertEquals(256L, t.timestamp);
        assertArrayEquals(new byte[]{55}, t.getPayload());
    }

    @Test
    public void ecgChunksReachTheServerAndOffsetsAreAcknowledged() throws Exception {
        // The patch's path: payloads into a 250-byte CommandStreamBuffer over the app's shared connection.
        StreamBuffer buffer = new CommandStreamBuffer(SharedStreamClient.getInstance(), 250);
        // Connecting under "recordId" makes the data appear on the server under "D:recordId".
        buffer.connect("recordId");
        await(() -> SharedStreamClient.getInstance().isConnected());
        // Each byte is the low eight bits of its index, so any loss or reordering between chunks
        // changes the array.
        byte[] ecg = new byte[600];
        for (int i = 0; i < ecg.length; i++) ecg[i] = (byte) i;
        buffer.write(ecg);
        // After flush the 600 bytes have gone out in 250-byte chunks, which the server lists as 0,
        // 1 and 2 (250 + 250 + 100 bytes).
        buffer.flush();
        await(() -> server.data("D:recordId").length == 600);
        assertArrayEquals(ecg, server.data("D:recordId"));
        assertEquals(Arrays.asList(0L, 1L, 2L), server.chunks());

        // Without a callback the server's receipt comes to the listener; with one, its reply goes to the callback.
        final List<Packet> received = new CopyOnWriteArrayList<>();
        final List<Packet> replies = new CopyOnWriteArrayList<>();
        StreamClient client = StreamClient.create();
        // A separate StreamClient on the main server, identified as "D:2"; listener(received)
        // collects every command the server pushes.
        client.connect("D:2", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT, listener(received));
        await(client::isConnected);
        // A plain send returns true while connected, and the server's acknowledgement carries
        // offset 7 back in its payload.
        assertTrue(client.sendCommand(new OffsetDataCommand(7, new byte[]{1}, false)));
        await(() -> received.size() == 1);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 7}, ((OffsetAckCommand) received.get(0)).getPayload());
        // Sent as a request with a callback: the reply lands in replies, while the acknowledgement
        // for offset 8 still reaches the listener, so the wait below needs both.
        assertTrue(client.sendCommandWithCallback(new OffsetDataCommand(8, new byte[]{2}, true), new Packet.Callback<Packet>() {
            @Override
            public void onSuccess(Packet packet) {
                replies.add(packet);
            }

            @Override
            public void onFailure(Throwable e) {
            }
        }));
        await(() -> replies.size() == 1 && received.size() == 2);
        assertTrue(replies.get(0) instanceof ResponseCommand);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 8}, ((OffsetAckCommand) received.get(1)).getPayload());
        // The two one-byte payloads are stored in offset order under the client's id.
        assertArrayEquals(new byte[]{1, 2}, server.data("D:2"));

        // close runs on another thread with a ten-second limit, so a close that blocks fails the
        // test instead of hanging it.
        Executors.newSingleThreadExecutor().submit(client::close).get(10, TimeUnit.SECONDS);
        await(() -> !client.isConnected());
    }

    @Test
    public void aLostConnectionIsReportedAndStopsSending() throws Exception {
        final List<String> closed = new CopyOnWriteArrayList<>();
        StreamClient client = StreamClient.create();
        client.connect("D:3", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT, new StreamEvents.StreamListener() {
            @Override public void onOpen() { }
            @Override public void onClosed(int reason, String extra) { closed.add(extra); }
            @Override public void onError(Throwable throwable) { }
            @Override public void onText(String text) { }
            @Override public void onCommand(Packet command) { }
        });
        await(client::isConnected);
        // A drop from the server side must reach the listener as onClosed, after which the client
        // reports itself disconnected and sendCommand returns false.
        server.dropConnections();
        await(() -> !closed.isEmpty());
        assertFalse(client.isConnected());
        assertFalse(client.sendCommand(new OffsetDataCommand(0, new byte[]{1}, false)));
    }

    @Test
    public void aFailedConnectIsReportedAsAnError() throws Exception {
        final List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Nothing listens on SERVER_PORT + 2, so the connect attempt must end in an onError call.
        StreamClient.create().connect("D:4", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT + 2, new StreamEvents.StreamListener() {
            @Override public void onOpen() { }
            @Override public void onClosed(int reason, String extra) { }
            @Override public void onError(Throwable throwable) { errors.add(throwable); }
            @Override public void onText(String text) { }
            @Override public void onCommand(Packet command) { }
        });
        await(() -> errors.size() == 1);
    }

    @Test
    public void aReconnectEndsTheOldWriteLoopAndSendsQueuedRequests() throws Exception {
        final List<Packet> replies = new CopyOnWriteArrayList<>();
        // Records the write-loop threads still running from earlier tests, so later counts only
        // see this client's threads.
        final Set<Thread> others = writeLoops(new HashSet<>());
        StreamClient client = StreamClient.create();
        client.connect("D:5", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT + 1, listener(new CopyOnWriteArrayList<>()));
        // Waits for the connection and for exactly one new write-loop thread.
        await(() -> client.isConnected() && writeLoops(others).size() == 1);
        final Thread first = writeLoops(others).iterator().next();

        // Connecting the same client again must end the first loop's thread; the new connection
        // must then accept a request and deliver its reply.
        client.connect("D:5", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT + 1, listener(new CopyOnWriteArrayList<>()));
        await(() -> !first.isAlive());
        await(client::isConnected);
        assertTrue(client.sendCommandWithCallback(new OffsetDataCommand(1, new byte[]{1}, true), replies(replies)));
        await(() -> replies.size() == 1);
    }

    @Test
    public void aReplyGoesOnlyToTheRequestWithItsSequence() throws Exception {
        final List<Packet> received = new CopyOnWriteArrayList<>();
        final List<Packet> replies = new CopyOnWriteArrayList<>();
        StreamClient client = StreamClient.create();
        client.connect("D:6", "", System.getProperty("stream.host"), StreamClient.SERVER_PORT + 1, listener(received));
        await(client::isConnected);
        // Not a request: the server acknowledges the chunk but never replies, so it stays in flight.
        client.sendBytes(new OffsetDataCommand(1, new byte[]{1}, false).toBytes(), replies(replies));
        await(() -> received.size() == 1);
        // This request's reply carries its own sequence, so it must not be handed to the callback
        // still waiting from the non-request above; this request has no callback of its own.
        assertTrue(client.sendCommand(new OffsetDataCommand(2, new byte[]{2}, true)));
        await(() -> received.size() == 2);
        // Gives a misrouted reply 300 ms to arrive before checking that none did.
        Thread.sleep(300);
        assertEquals(0, replies.size());
    }

    /** The threads, other than these, running a StreamClient's write loop. */
    private static Set<Thread> writeLoops(Set<Thread> others) {
        Set<Thread> loops = new HashSet<>();
        // A thread counts when any frame in its stack is a run method of a class nested in
        // StreamClient (a class name starting with StreamClient$), which is taken as its write
        // loop.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith(StreamClient.class.getName() + "$") && e.getMethodName().equals("run")) loops.add(t.getKey());
            }
        }
        loops.removeAll(others);
        return loops;
    }

    /**
     * Callback that records successful replies and ignores failures.
     */
    private static Packet.Callback<Packet> replies(final List<Packet> replies) {
        return new Packet.Callback<Packet>() {
            @Override public void onSuccess(Packet packet) { replies.add(packet); }
            @Override public void onFailure(Throwable e) { }
        };
    }

    /**
     * Listener that records only commands; open, close, error and text events are ignored.
     */
    private static StreamEvents.StreamListener listener(final List<Packet> received) {
        return new StreamEvents.StreamListener() {
            @Override public void onOpen() { }
            @Override public void onClosed(int reason, String extra) { }
            @Override public void onError(Throwable throwable) { }
            @Override public void onText(String text) { }
            @Override public void onCommand(Packet command) { received.add(command); }
        };
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /**
     * Polls check every 20 ms and throws TimeoutException once ten seconds pass without it
     * returning true; an exception from check propagates at once.
     */
    private static void await(Check check) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!check.ok()) {
            if (System.nanoTime() > end) throw new TimeoutException();
            Thread.sleep(20);
        }
    }
}
