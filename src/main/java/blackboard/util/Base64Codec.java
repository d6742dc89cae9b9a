/*
 * Converts strings and byte arrays to and from Base64 through java.util.Base64. Encoding uses the
 * basic encoder and strips any CR or LF from the result. Decoding uses the MIME decoder. Every
 * checked failure in the public encode and decode methods is rethrown unchecked. A small
 * command-line entry point runs one encode or decode.
 */
package blackboard.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import java.util.Base64;

/**
 * Wrapper over the java.util.Base64 codec: encoded text comes back on a single line and every checked
 * failure is rethrown as RuntimeException.
 */
public class Base64Codec {
  /**
   * Encodes the string's UTF-16LE bytes.
   * The newline characters \r\n, \n and \r are removed from the output;
   * the padding character = is kept.
   */
  public static String encode(String strToEncode) {
    // For example, "A" becomes the bytes 0x41 0x00, which encode to "QQA=".
    return encode(strToEncode, "UTF-16LE");
  }

  public static String encode(String strToEncode, String charSet) {
    String strOut = null;

    try {
      // An unknown charset name makes getBytes throw, and the catch below turns that into a
      // RuntimeException.
      strOut = encodeBytes(strToEncode.getBytes(charSet));
      strOut = StringUtil.replace(strOut, "\r\n", "");
      strOut = StringUtil.replace(strOut, "\n", "");
      strOut = StringUtil.replace(strOut, "\r", "");
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    return strOut;
  }

  public static String encode(byte[] bytesToEncode) {
    String strOut = null;

    try {
      strOut = encodeBytes(bytesToEncode);
      strOut = StringUtil.replace(strOut, "\r\n", "");
      strOut = StringUtil.replace(strOut, "\n", "");
      strOut = StringUtil.replace(strOut, "\r", "");
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    return strOut;
  }

  public static String decode(String strToDecode) {
    String strOut = null;

    try {
      // Bytes are turned into text with the platform default charset, so this does not undo
      // encode(String); pass "UTF-16LE" to the two-argument decode for that.
      strOut = new String(decodeString(strToDecode));
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    return strOut;
  }

  public static String decode(String strToDecode, String encoding) {
    String strOut = null;

    try {
      strOut = new String(decodeString(strToDecode), encoding);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }

    return strOut;
  }

  private static String encodeBytes(byte[] byteArray) throws Exception {
    String str = null;

    str = Base64.getEncoder().encodeToString(byteArray);

    return str;
  }

  public static byte[] decodeString(String strToDecode) throws Exception
  {
	  // The Base64 alphabet is plain ASCII, so US-ASCII is enough to turn the text into bytes.
	  return decodeString(strToDecode,"US-ASCII");
  }
  public static byte[] decodeString(String strToDecode, String charset) throws Exception
  {
    // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks, so
    // wrapped input still decodes.
    return Base64.getMimeDecoder().decode(strToDecode.getBytes(charset));
  }

  /**
   * Decodes the same way as decodeString, but returns the bytes as an in-memory stream.
   */
  public static InputStream decodeStringToInputStream(String strToDecode) throws Exception {
    return new ByteArrayInputStream(Base64.getMimeDecoder().decode(strToDecode.getBytes("US-ASCII")));
  }

  /**
   * This method has no effect on model behaviour and is deprecated
   *
   */
  @Deprecated
  public static void setMaxBufSize(int intNew) {
  }

  /**
   * This method has no effect on model behaviour and is deprecated
   *
   */
  @Deprecated
  public static void resetMaxBufSize() {

  }

  private static void usage()
  {
    System.out.println("Usage: Base64Code -decode | -encode String");
  }

  public static void main(String[] args)
  {
    // With fewer than two arguments, the usage text is printed and the process exits with status
    // 0.
    if (args.length < 2)
    {
      usage();

      System.exit(0);
    }

    // Flags match case-insensitively, and any other first argument prints nothing.
    if ("-decode".equalsIgnoreCase(args[0]))
    {
      try
      {
        System.out.println("Decoding...");
        System.out.println(decode(args[1]));
      }
      catch (Exception e)
      {
        System.out.println("An error occurred: " + e);

        e.printStackTrace();
      }
    }
    else if ("-encode".equalsIgnoreCase(args[0]))
    {
      try
      {
        System.out.println("Encoding...");
        System.out.println(encode(args[1]));
      }
      catch (Exception e)
      {
        System.out.println("An error occurred: " + e);

        e.printStackTrace();
      }
    }
  }
}
