package welroren.chew;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/* A GIF, JPEG or PNG image made into the handheld's bitmap: four grays (2 bits
   a pixel, 0 white .. 3 black), no wider than its screen. Its ABC is a Palm OS
   BitmapType (version 1): width, height, rowBytes, flags (2 bytes each),
   pixelSize, version (1 byte each), nextDepthOffset, 2 reserved (2 bytes each),
   then the rows, each rowBytes long (an even number). */
public class ImageRsrc extends Resource
{
    static final int DEVICE_WIDTH = 160;
    static final int DEVICE_DEPTH = 2;
    static final int HEADER_LENGTH = 16;

    imageStruct image = new imageStruct();
    byte[] abc;

    public ImageRsrc(String url, String lastModified, String expiresDate, byte[] data)
        throws ResourceFormatException
    {
        super(url, lastModified, expiresDate);
        BufferedImage src = null;
        try {
            src = ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
        }
        if (src == null)
            throw new ResourceFormatException("Unknown image format");

        image.w = src.getWidth();
        image.h = src.getHeight();
        if (image.w > DEVICE_WIDTH) {
            image.h = Math.max(1, image.h * DEVICE_WIDTH / image.w);
            image.w = DEVICE_WIDTH;
        }
        image.device = DEVICE_DEPTH;
        BufferedImage gray = new BufferedImage(image.w, image.h, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = gray.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, image.w, image.h, Color.white, null);
        g.dispose();

        int rowBytes = (image.w * DEVICE_DEPTH + 15) / 16 * 2;
        image.datalen = HEADER_LENGTH + rowBytes * image.h;
        abc = new byte[image.datalen];
        abc[0] = (byte)(image.w >> 8);
        abc[1] = (byte)image.w;
        abc[2] = (byte)(image.h >> 8);
        abc[3] = (byte)image.h;
        abc[4] = (byte)(rowBytes >> 8);
        abc[5] = (byte)rowBytes;
        abc[8] = DEVICE_DEPTH;
        abc[9] = 1;
        for (int y = 0; y < image.h; y++) {
            for (int x = 0; x < image.w; x++) {
                int level = 3 - gray.getRaster().getSample(x, y, 0) / 64;
                abc[HEADER_LENGTH + y * rowBytes + x / 4] |= level << (6 - 2 * (x % 4));
            }
        }
    }

    public byte[] abc()
    {
        return abc;
    }

    public int contentTypeCode()
    {
        return Document.IMAGE_TYPE;
    }

    public int deviceWidth()
    {
        return image.w;
    }

    public int deviceHeight()
    {
        return image.h;
    }
}
