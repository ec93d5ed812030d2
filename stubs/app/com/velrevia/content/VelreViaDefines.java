// Stand-in for the camera SDK's VelreViaDefines (com.velrevia.content, not served): the device
// message layouts the app uses, little-endian ints.
package com.velrevia.content;

import com.velrevia.tools.Packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class VelreViaDefines {

    /** Image settings of a channel: the answer to the get-display command and the body of set-display. */
    public static class HI_P2P_S_DISPLAY {
        public int channel;
        public int brightness;
        public int contrast;
        public int saturation;
        public int mirror;
        public int flip;

        private static final int SIZE = 24;

        public HI_P2P_S_DISPLAY(byte[] data) {
            if (data == null || data.length < SIZE) {
                return;
            }
            channel = Packet.byteArrayToInt_Little(data, 0);
            brightness = Packet.byteArrayToInt_Little(data, 4);
            contrast = Packet.byteArrayToInt_Little(data, 8);
            saturation = Packet.byteArrayToInt_Little(data, 12);
            mirror = Packet.byteArrayToInt_Little(data, 16);
            flip = Packet.byteArrayToInt_Little(data, 20);
        }

        public byte[] parseContent() {
            return ByteBuffer.allocate(SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(channel).putInt(brightness).putInt(contrast)
                    .putInt(saturation).putInt(mirror).putInt(flip)
                    .array();
        }
    }
}
