package imaging;

import java.nio.charset.StandardCharsets;

/**
 * The kinds of image file told apart by the magic numbers at the start of the file.
 */
public enum ImageSignature {
  JPEG_EXIF,
  JPEG_JFIF,
  JPEG_UNKNOWN,
  JPEG_RAW,
  PNG,
  WEBP,
  HEIC,
  XML,
  BMP,
  GIF87a,
  GIF89a;

  private static final byte[] PNG_MAGIC = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A};

  /**
   * Compiled (binary) xml, as xml drawables are stored in an apk.
   */
  private static final byte[] BINARY_XML_MAGIC = {0x03, 0x00, 0x08, 0x00};

  private static final String[] HEIF_BRANDS = {"heic", "heix", "hevc", "hevx", "heim", "heis", "mif1", "msf1"};

  /**
   * @param header the first bytes of the file, 12 are enough for every kind
   * @return the kind of file, or null if the bytes match none
   */
  public static ImageSignature fromBytes(byte[] header) {
    if (header == null) {
      return null;
    }
    if (startsWith(header, 0, (byte) 0xFF, (byte) 0xD8, (byte) 0xFF)) {
      if (header.length < 4) {
        return JPEG_UNKNOWN;
      }
      switch (header[3] & 0xFF) {
        case 0xE1:
          return JPEG_EXIF;
        case 0xE0:
          return JPEG_JFIF;
        case 0xDB:
          return JPEG_RAW;
        default:
          return JPEG_UNKNOWN;
      }
    }
    if (startsWith(header, 0, PNG_MAGIC)) {
      return PNG;
    }
    if (startsWith(header, 0, ascii("RIFF")) && startsWith(header, 8, ascii("WEBP"))) {
      return WEBP;
    }
    if (startsWith(header, 4, ascii("ftyp"))) {
      for (String brand : HEIF_BRANDS) {
        if (startsWith(header, 8, ascii(brand))) {
          return HEIC;
        }
      }
    }
    if (startsWith(header, 0, ascii("GIF87a"))) {
      return GIF87a;
    }
    if (startsWith(header, 0, ascii("GIF89a"))) {
      return GIF89a;
    }
    if (startsWith(header, 0, ascii("BM"))) {
      return BMP;
    }
    if (startsWith(header, 0, BINARY_XML_MAGIC) || isTextXml(header)) {
      return XML;
    }
    return null;
  }

  /**
   * Text xml starts with '<', after an optional UTF-8 byte order mark and white space.
   */
  private static boolean isTextXml(byte[] header) {
    int i = startsWith(header, 0, (byte) 0xEF, (byte) 0xBB, (byte) 0xBF) ? 3 : 0;
    while (i < header.length && (header[i] == ' ' || header[i] == '\t' || header[i] == '\r' || header[i] == '\n')) {
      i++;
    }
    return i < header.length && header[i] == '<';
  }

  private static byte[] ascii(String text) {
    return text.getBytes(StandardCharsets.US_ASCII);
  }

  private static boolean startsWith(byte[] data, int offset, byte... magic) {
    if (data.length < offset + magic.length) {
      return false;
    }
    for (int i = 0; i < magic.length; i++) {
      if (data[offset + i] != magic[i]) {
        return false;
      }
    }
    return true;
  }
}
