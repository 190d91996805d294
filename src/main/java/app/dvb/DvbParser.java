package app.dvb;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.SubtitleParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parses DVB subtitle segments (ETSI EN 300 743) into bitmap cues placed on a display of the
 * given width and height. The segment decoding is media3's DVB parser; this class gives it the
 * subtitle page (the page id of the first segment it is handed) and the display size.
 */
final class DvbParser {
    private static final int SYNC_BYTE = 0x0F;
    private static final int SEGMENT_TYPE_DISPLAY_DEFINITION = 0x14;

    private final int width;
    private final int height;
    private androidx.media3.extractor.text.dvb.DvbParser parser;
    private byte[] pages;

    DvbParser(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Drops the page, regions, CLUTs and objects of earlier data. */
    void reset() {
        if (parser != null) {
            parser.reset();
        }
    }

    /** Decodes the segments in the first {@code size} bytes of {@code data} into the page's cues. */
    List<Cue> parse(byte[] data, int size) {
        if (parser == null) {
            if (size < 6 || data[0] != SYNC_BYTE) {
                return Collections.emptyList();
            }
            // Composition page and ancillary page, as two unsigned shorts.
            pages = new byte[] {data[2], data[3], data[2], data[3]};
            parser = new androidx.media3.extractor.text.dvb.DvbParser(Collections.singletonList(pages));
        }
        // A display definition segment for width x height goes first, so that one in the data
        // itself, when present, gives the size instead.
        byte[] input = new byte[11 + size];
        input[0] = SYNC_BYTE;
        input[1] = SEGMENT_TYPE_DISPLAY_DEFINITION;
        input[2] = pages[0];
        input[3] = pages[1];
        input[5] = 5;
        input[7] = (byte) ((width - 1) >> 8);
        input[8] = (byte) (width - 1);
        input[9] = (byte) ((height - 1) >> 8);
        input[10] = (byte) (height - 1);
        System.arraycopy(data, 0, input, 11, size);
        List<Cue> cues = new ArrayList<>();
        parser.parse(input, 0, input.length, SubtitleParser.OutputOptions.allCues(),
                cuesWithTiming -> cues.addAll(cuesWithTiming.cues));
        return cues;
    }
}
