package com.calbevel.workassure.ir.comm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.calbevel.workassure.ir.ProtocolRegistry;
import com.calbevel.workassure.ir.comm.codec.PayloadType;
import com.calbevel.workassure.ir.framework.message.MessageFormatter;
import com.calbevel.workassure.ir.framework.model.Node;
import com.calbevel.workassure.ir.framework.model.TreeNode;

import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wire layers: Huffman codec, transaction dictionary and framing. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecTest {

    @Test
    public void everyByteValueRoundTripsForBothPayloadTypes() {
        byte[] all = new byte[256];
        for (int i = 0; i < 256; i++) {
            all[i] = (byte) i;
        }
        ProtocolRegistry registry = ProtocolRegistry.getInstance();
        for (PayloadType type : new PayloadType[] {PayloadType.TEXT, PayloadType.BINARY}) {
            byte[] encoded = registry.getCipher(type).encode(all);
            assertArrayEquals(type.toString(), all, registry.getCodec(type).apply(encoded));
            for (int i = 0; i < 256; i++) {
                byte[] one = {(byte) i};
                assertArrayEquals(type + " " + i, one, registry.getCodec(type).apply(registry.getCipher(type).encode(one)));
            }
        }
    }

    @Test
    public void transactionWithGroupSurvivesSerializeAndDeserialize() throws Exception {
        MessageFormatter formatter = ProtocolRegistry.getMessageLog();
        try (FileReader reader = new FileReader("src/main/res/raw/trans_dict")) {
            formatter.load(reader);
        }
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
        assertEquals(1, back.getChild("SIGNAL_MEASURE").childCount());
        assertEquals("42", back.getChild("SIGNAL_MEASURE").getChild("1").getValue("MeasuredValue"));
    }
}
