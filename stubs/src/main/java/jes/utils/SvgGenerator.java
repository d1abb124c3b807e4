/* Stand-in for the absent in-house framework (jes.utils): rasterises SVG chart text to a JPEG image with Batik. */
package jes.utils;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;

public class SvgGenerator {

    /** JPEG bytes of the SVG document (white background, quality 0.95). */
    public static ByteArrayOutputStream svgByteArrayOutputStream(String svg) throws IOException {
        if (svg == null || svg.trim().length() == 0) {
            throw new IOException("no SVG text");
        }
        JPEGTranscoder transcoder = new JPEGTranscoder();
        transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, Float.valueOf(0.95f));
        transcoder.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            transcoder.transcode(new TranscoderInput(new StringReader(svg)), new TranscoderOutput(out));
        } catch (TranscoderException e) {
            throw new IOException("SVG cannot be transcoded: " + e.getMessage(), e);
        }
        return out;
    }
}
