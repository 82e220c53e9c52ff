/*
 * Decodes a packed palette-image resource into MIDP images with alpha and stores them in the given
 * array from offset onward.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageLoader {

    public ImageLoader() {
    }

    public void loadImages(String resourcePath, Image[] images, int offset) {
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream(resourcePath);
            // A palette-size byte of 0 stands for 256 entries.
            int paletteSize = stream.read() & 255;
            if(paletteSize == 0) {
                paletteSize = 256;
            }

            int transparentIndex = stream.read() & 255;
            int[] palette = new int[paletteSize];

            for(int i = 0; i < paletteSize; ++i) {
                // Each entry is three colour bytes under an opaque alpha of 255: bytes 10, 20, 30
                // give 0xFF0A141E. The transparent index becomes 0x00FFFFFF instead.
                int color = 255;

                for(int j = 0; j < 3; ++j) {
                    color = color << 8 | stream.read() & 255;
                }

                if(i == transparentIndex) {
                    color = 16777215;
                }

                palette[i] = color;
            }

            int imageCount = stream.read() & 255;

            for(int i = 0; i < imageCount; ++i) {
                // Width and height are single bytes, so each image is at most 255 by 255, with one
                // palette-index byte per pixel.
                int width = stream.read() & 255;
                int height = stream.read() & 255;
                int pixelCount = width * height;
                int[] pixels = new int[pixelCount];

                for(int p = 0; p < pixelCount; ++p) {
                    pixels[p] = palette[stream.read() & 255];
                }

                images[offset + i] = Image.createRGBImage(pixels, width, height, true);
            }
        } catch (Exception e) {
            // A failure stops decoding, but images already stored stay in the array.
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not every image could be read.
            if(stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }

    }
}
