import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

// Obscure .PIG format to contain an image
// consists of the following chunks, all of bytes with no compression

// Header - 1 byte (palette size) + 1 byte (transparent index), both unsigned
// palette - 3 bytes * palette count
// 1 byte containing the amount of images in the file (unsigned)
// 1+  images - 2 bytes (width, height) + 1 byte * width * height (palette index)

class PIGDecoder {

  public void getPIGImages(String resourceName, Image di[], int nextImage) {
    int buff[];
    InputStream is = null;
    
    try {
      is = getClass().getResourceAsStream(resourceName);
      int paletteSize = is.read() & 0xff;
      if (paletteSize == 0) {
	paletteSize = 256;
      }
      int transparent = is.read() & 0xff;
      int palette[] = new int[paletteSize];
      for (int i=0; i<paletteSize; i++) {
	int entry = 0xff;

	for (int b=0; b<3; b++) {
	  entry = (entry<<8) | is.read() & 0xff;
	}
	if (i == transparent) {
	  entry = 0xffffff;
	}
	palette[i] = entry;
      }
      int numImages = is.read() & 0xff;
      for (int i=0; i<numImages; i++) {
	int width = is.read() & 0xff;
	int height = is.read() & 0xff;
	int numPixels = width * height;
	buff = new int[numPixels];
	for (int j=0; j<numPixels; j++) {
	  buff[j] = palette[is.read() & 0xff];
	}
	di[i + nextImage] = Image.createRGBImage(buff, width, height, true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // the stream is closed whether or not every image could be read
      if (is != null) {
	try {
	  is.close();
	} catch (IOException e) {}
      }
    }
  }
}
