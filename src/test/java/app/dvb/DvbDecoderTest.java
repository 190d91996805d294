/*
 * Feeds hand-built DVB subtitle packets through DvbDecoder's input and output buffers and checks
 * the cues that come back. An empty packet before any display set yields no cue. One display set
 * yields a single bitmap cue placed by fractions of the display size. That page keeps showing for
 * later empty packets until flush drops it.
 */
package app.dvb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.SubtitleInputBuffer;
import androidx.media3.extractor.text.SubtitleOutputBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/** DvbDecoder decodes DVB subtitle display sets into bitmap cues on its width x height display. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DvbDecoderTest {

    /** One subtitling segment of page 1 (ETSI EN 300 743 7.2). */
    static void segment(ByteArrayOutputStream out, int type, int... body) {
        out.write(0x0F);
        out.write(type);
        out.write(0);
        out.write(1);
        // The body length goes in two bytes, high byte first; write(int) keeps only the low eight
        // bits of each value.
        out.write(body.length >> 8);
        out.write(body.length);
        for (int b : body) out.write(b);
    }

    /** A new page with one 8x4 4-bit region at (640, 360) holding one object: a 4-pixel line per field. */
    static byte[] displaySet() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        segment(out, 0x10, 10, 0x0B, 0, 0xFF, 0x02, 0x80, 0x01, 0x68);
        segment(out, 0x11, 0, 0x07, 0, 8, 0, 4, 0x4B, 0, 0, 0x03, 0, 1, 0, 0, 0xF0, 0);
        segment(out, 0x13, 0, 1, 0x01, 0, 5, 0, 0, 0x11, 0x11, 0x11, 0x00, 0xF0);
        segment(out, 0x80);
        return out.toByteArray();
    }

    static List<Cue> decode(DvbDecoder decoder, byte[] packet) throws Exception {
        SubtitleInputBuffer input = decoder.dequeueInputBuffer();
        // The buffer is grown to fit the packet, then flipped so the decoder reads from its start.
        input.ensureSpaceForWrite(packet.length);
        input.data.put(packet);
        input.flip();
        decoder.queueInputBuffer(input);
        SubtitleOutputBuffer output;
        long end = System.currentTimeMillis() + 5000;
        // Output may not be ready at once, so this polls every 5 ms and fails after 5 seconds.
        while ((output = decoder.dequeueOutputBuffer()) == null) {
            assertTrue("no output", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        List<Cue> cues = output.getCues(0);
        // Releasing returns the output buffer to the decoder so it can be reused for the next
        // decode.
        output.release();
        return cues;
    }

    @Test
    public void displaySetDecodesToRegionCueAndResetDropsPage() throws Exception {
        // The initialisation data is two big-endian ints: width 1280, then height 720.
        byte[] size = ByteBuffer.allocate(8).putInt(1280).putInt(720).array();
        DvbDecoder decoder = new DvbDecoder(Collections.singletonList(size));
        try {
            assertTrue(decode(decoder, new byte[0]).isEmpty());

            List<Cue> cues = decode(decoder, displaySet());
            assertEquals(1, cues.size());
            Cue cue = cues.get(0);
            assertNotNull(cue.bitmap);
            assertEquals(8, cue.bitmap.getWidth());
            assertEquals(4, cue.bitmap.getHeight());
            assertTrue(cue.bitmap.getPixel(0, 0) != 0);
            assertEquals(0, cue.bitmap.getPixel(7, 3));
            // The region's (640, 360) origin over the 1280 x 720 display gives 640 / 1280 = 0.5
            // and 360 / 720 = 0.5.
            assertEquals(0.5f, cue.position, 0.001f);
            assertEquals(0.5f, cue.line, 0.001f);
            assertEquals(Cue.LINE_TYPE_FRACTION, cue.lineType);

            // The page stays until a reset (a flush of the decoder) drops it.
            assertEquals(1, decode(decoder, new byte[0]).size());
            decoder.flush();
            assertTrue(decode(decoder, new byte[0]).isEmpty());
        } finally {
            // Release in finally so the decoder is shut down even when an assertion fails.
            decoder.release();
        }
    }
}
