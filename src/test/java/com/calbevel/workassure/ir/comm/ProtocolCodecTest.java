/*
 * Checks the wire layers one at a time. The first test round-trips every byte value through each
 * payload type's cipher and codec. The second serializes a transaction with a group and reads it
 * back, using the dictionary loaded from the raw resource file. The third lets SenderTask write
 * one message to a loopback socket and parses the frame by hand: ASCII decimal length, 'A', a 0x1C
 * separator, then the encoded payload, which is decoded and compared.
 */
package com.calbevel.workassure.ir.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.comm.connection.Connection;
import com.calbevel.workassure.ir.comm.task.TaskContext;
import com.calbevel.workassure.ir.framework.listener.Listener;
import com.calbevel.workassure.ir.framework.message.MessageFormatter;
import com.calbevel.workassure.ir.framework.message2.Message;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire layers: Huffman codec, transaction dictionary and framing. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecTest {

    @Test
    public void everyByteValueRoundTripsForBothPayloadTypes() {
        // The array holds each value from 0 to 255 once, so every symbol is covered.
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        ProtocolRegistry registry = ProtocolRegistry.getInstance();
        for (PayloadType type : new PayloadType[] {PayloadType.TEXT, PayloadType.BINARY}) {
            // The encoder comes from getCipher and the decoder from getCodec, so the two lookups
            // must match for each type.
            byte[] encoded = registry.getCipher(type).encode(all);
            assertArrayEquals(type.toString(), all, registry.getCodec(type).apply(encoded));
            for (int i = 0; i < 256; i++) {
                // Each byte is also sent alone, so a failure message names the exact value and
                // type.
                byte[] one = {(byte) i};
                assertArrayEquals(type + " " + i, one, registry.getCodec(type).apply(registry.getCipher(type).encode(one)));
            }
        }
    }

    @Test
    public void transactionWithGroupSurvivesSerializeAndDeserialize() throws Exception {
        MessageFormatter formatter = ProtocolRegistry.getMessageLog();
        // The path is relative to the working directory, so the test must run from the module
        // root.
        try (FileReader reader = new FileReader("src/main/res/raw/trans_dict")) {
            formatter.load(reader);
        }
        // The message has two plain values and a SIGNAL_MEASURE group holding one item keyed "1".
        Node job = new Node("HOUSE_CHECK_RESPONSE");
        job.setValue("WorkOrderID", "WO-1", false);
        job.setValue("HouseCheckStatus", "P", false);
        job.addChild(new Node("SIGNAL_MEASURE"));
        Node item = new Node("1");
        item.setValue("MeasuredValue", "42", false);
        job.getChild("SIGNAL_MEASURE").addChild(item);

        TreeNode back = formatter.deserialize(formatter.serialize(job, "HOUSE_CHECK_RESPONSE"));

        assertEquals("HOUSE_CHECK_RESPONSE", back.getKey());
        assertEquals("WO-1", back.getValue("WorkOrderID"));
        assertEquals("P", back.getValue("HouseCheckStatus"));
        // Exactly one item must survive inside the group.
        assertEquals(1, back.getChild("SIGNAL_MEASURE").childCount());
        assertEquals("42", back.getChild("SIGNAL_MEASURE").getChild("1").getValue("MeasuredValue"));
    }

    @Test
    public void senderTaskWritesOneFrameAsTheProtocolSays() throws Exception {
        // Port 0 picks a free port, and the backlog of 1 queues the client's connect until accept
        // is called.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket peer = server.accept()) {
            TaskContext context = new TaskContext(new Listener() {
                public void onMessage(CommTask task) { }
                public void onMessageDelayed(CommTask task, long delay) { }
            });
            // The stub supplies only the client's output stream, which is all a sending task needs
            // here.
            context.setConnection(new Connection() {
                public void close() { }
                public void connect() { }
                public InputStream getInputStream() { return null; }
                public OutputStream getOutputStream() {
                    try {
                        return client.getOutputStream();
                    } catch (java.io.IOException e) {
                        return null;
                    }
                }
                public boolean closeInputStream() { return true; }
                public boolean closeOutputStream() { return true; }
                public boolean isConnected() { return true; }
            });
            SenderTask sender = new SenderTask(context);
            // The payload joins the transaction name and a field with the 0x1C separator.
            sender.enqueue(new Message("17", "IN_CONTACT\u001cuser".getBytes(StandardCharsets.ISO_8859_1), PayloadType.TEXT));
            // run() is called directly on the test thread rather than in a started thread.
            sender.run();

            DataInputStream in = new DataInputStream(peer.getInputStream());
            ByteArrayOutputStream digits = new ByteArrayOutputStream();
            int b;
            // The loop reads the length digits and stops at the first byte that is not a digit,
            // which must be 'A'.
            while ((b = in.read()) >= '0' && b <= '9') {
                digits.write(b);
            }
            assertEquals('A', b);
            assertEquals(0x1C, in.read());
            // The digits give the encoded byte count; "12" would read exactly 12 bytes.
            byte[] payload = new byte[Integer.parseInt(digits.toString())];
            in.readFully(payload);
            byte[] plain = ProtocolRegistry.getInstance().getCodec(PayloadType.TEXT).apply(payload);
            // The decoded frame starts with "D" and the message id, then the separator and the
            // original payload.
            assertEquals("D17\u001cIN_CONTACT\u001cuser", new String(plain, StandardCharsets.ISO_8859_1));
        }
    }
}
