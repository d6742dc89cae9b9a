package blackboard.util;

/**
 * Enum of supported file system encodings.
 *
 */
public enum BbFileEncoding
{
  /**
   * UTF-8 encoding. Also checked: utf8, utf_8, unicode-1-1-utf-8
   */
  Utf8("UTF-8",   new int[] { 0xef, 0xbb, 0xbf }, new String[] { "utf8", "utf_8", "unicode-1-1-utf-8" }),

  /**
   * UTF-16 little-endian encoding.
   * Also checked: UnicodeLittleUnmarked, UTF_16LE, X-UTF-16LE
   * The byte ordering mark indicating a UTF-16 Little Endian encoded text file is 0xFFFE
   */
  Utf16_LE("UTF-16LE", new int[] { 0xff, 0xfe }, new String[] { "UnicodeLittleUnmarked", "UTF_16LE", "X-UTF-16LE" }),

  /**
   * UTF-16 big-endian encoding.
   * Also checked: UnicodeBigUnmarked, ISO-10646-UCS-2, UTF_16BE, X-UTF-16BE
   * The byte ordering mark indicating a UTF-16 Big Endian encoded text file is 0xFEFF
   */
  Utf16_BE("UTF-16BE", new int[] { 0xfe, 0xff }, new String[] { "UnicodeBigUnmarked", "ISO-10646-UCS-2", "UTF_16BE", "X-UTF-16BE" }),

  /**
   * ISO-8859-1 encoding, without a byte ordering mark.
   * Also checked: ISO8859_1, iso-8859_1, iso-ir-100, 8859_1, ISO_8859-1, 819, csISOLatin1, IBM-819, ISO_8859-1:1987, latin1, cp819, ISO8859-1, IBM819, ISO_8859_1, l1
   */
  Iso8859_1("ISO-8859-1", new int[] { }, new String[] { "ISO8859_1", "iso-8859_1", "iso-ir-100", "8859_1", "ISO_8859-1", "819", "csISOLatin1", "IBM-819", "ISO_8859-1:1987", "latin1", "cp819", "ISO8859-1", "IBM819", "ISO_8859_1", "l1" });

  private String _name;
  private String[] _aliases;
  /**
   * Byte values 0x00-0xff held as ints; empty for ISO-8859-1, which has no byte order mark.
   */
  private int[] _bomHeader;

  private BbFileEncoding(String name, int[] bomHeader, String[] aliases)
  {
    _name = name;
    _bomHeader = bomHeader;
    _aliases = aliases;
  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object.
   */
  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Matches the name or any alias, ignoring case, and returns the first constant in declaration
   * order; a null or unknown name gives null.
   */
  public static BbFileEncoding fromEncoding(String name)
  {
    for (BbFileEncoding fileEncoding : values())
    {
      if (fileEncoding.getName().equalsIgnoreCase(name))
      {
        return fileEncoding;
      }

      for (String alias : fileEncoding._aliases)
      {
        if (alias.equalsIgnoreCase(name))
        {
          return fileEncoding;
        }
      }
    }

    return null;
  }

  public String getName()
  {
    return _name;
  }

  public int[] getBOMHeader()
  {
    // This is the constant's own array, so a caller changing it changes it for every later use.
    return _bomHeader;
  }
}
