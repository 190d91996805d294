/*
 * Decodes DVB subtitle samples by passing each sample's bytes to one parser, which is sized once
 * from the initialization data, and wraps the parsed result as a subtitle.
 */
package app.dvb;

import androidx.media3.common.util.ParsableByteArray;

import java.util.List;

import androidx.media3.extractor.text.SimpleSubtitleDecoder;
import androidx.media3.extractor.text.Subtitle;

/**
 * DVB subtitle decoder, to decode subtitles encoded in DVB format.
 */
public final class DvbDecoder extends SimpleSubtitleDecoder {
    private final DvbParser parser;

    public DvbDecoder(List<byte[]> initializationData) {
        super("DvbDecoder");
        // Only the first initialization buffer is read: two ints, width and then height.
        ParsableByteArray data = new ParsableByteArray(initializationData.get(0));
        int subtitleWidth = data.readInt();
        int subtitleHeight = data.readInt();
        parser = new DvbParser(subtitleWidth, subtitleHeight);
    }

    @Override
    protected Subtitle decode(byte[] data, int size, boolean reset) {
        if (reset) {
            parser.reset();
        }

        return new DvbSubtitle(parser.parse(data, size));
    }
}
