package standin.backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Small RGB PNG images made in code (zlib-compressed rows, CRC-checked chunks), for the images the
 * stand-in backend serves: a vertical gradient from one colour to another with a light band.
 */
public final class Png {

    private Png() {
    }

    /** A width x height image fading from rgbTop to rgbBottom, with a lighter band at 40-55%. */
    public static byte[] gradient(int width, int height, int rgbTop, int rgbBottom) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                float t = height > 1 ? (float) y / (height - 1) : 0f;
                int r = mix(rgbTop >> 16 & 0xff, rgbBottom >> 16 & 0xff, t);
                int g = mix(rgbTop >> 8 & 0xff, rgbBottom >> 8 & 0xff, t);
                int b = mix(rgbTop & 0xff, rgbBottom & 0xff, t);
                if (t >= 0.40f && t <= 0.55f) {
                    r = (r + 255) / 2;
                    g = (g + 255) / 2;
                    b = (b + 255) / 2;
                }
                row[0] = 0; // filter: none
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) r;
                    row[2 + x * 3] = (byte) g;
                    row[3 + x * 3] = (byte) b;
                }
                z.write(row);
            }
            z.close();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(8);  // bit depth
            ihdr.write(2);  // colour type: RGB
            ihdr.write(0);  // compression
            ihdr.write(0);  // filter
            ihdr.write(0);  // no interlace
            chunk(png, "IHDR", ihdr.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A colour picked from a text, so each image path gets its own. */
    public static int colourOf(String text) {
        int h = text.hashCode();
        return 0x204060 + (h & 0x7f7f7f);
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16 & 0xff);
        out.write(v >>> 8 & 0xff);
        out.write(v & 0xff);
    }
}
