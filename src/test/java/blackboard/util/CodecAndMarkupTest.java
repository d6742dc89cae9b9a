/*
 * Checks four text utilities without starting the platform: Base64 of text, salted SHA-1 password
 * encoding, percent-u URL decoding and the repair of unbalanced HTML.
 */
package blackboard.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.base.MarkupValidation;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;

/**
 * Codecs and HTML clean-up.
 */
public class CodecAndMarkupTest
{
  @Test
  public void base64EncodesUtf16LittleEndianText()
  {
    assertEquals("QQA=", Base64Codec.encode("A"));
    // Decoding the encoded text with UTF-16LE gives "A" back, which pins the charset that encode
    // uses.
    assertEquals("A", Base64Codec.decode(Base64Codec.encode("A"), "UTF-16LE"));
  }

  @Test
  public void sshaHoldsTheDigestOfPasswordAndSaltFollowedByTheSalt() throws Exception
  {
    byte[] salt = { 1, 2, 3, 4, 5, 6, 7, 8 };
    String ssha = SSHACodec.encode("secret".getBytes("UTF-8"), salt);
    assertTrue(ssha.startsWith(SSHACodec.SSHA_PREFIX));

    // After the prefix comes the Base64 of 28 bytes: the 20-byte SHA-1 of password then salt,
    // followed by the 8 salt bytes.
    byte[] raw = Base64.getDecoder().decode(ssha.substring(SSHACodec.SSHA_PREFIX.length()));
    MessageDigest sha = MessageDigest.getInstance("SHA-1");
    sha.update("secret".getBytes("UTF-8"));
    sha.update(salt);
    assertArrayEquals(sha.digest(), Arrays.copyOf(raw, 20));
    assertArrayEquals(salt, Arrays.copyOfRange(raw, 20, 28));
  }

  @Test
  public void percentUEscapeDecodesWithOrdinaryEscapesAndPlusSigns()
  {
    // %u00e9 gives é, each plus a space, and %28 and %29 the parentheses.
    assertEquals("caf\u00e9 menu (1).pdf", URLUTF8Encoder.decode("caf%u00e9+menu+%281%29.pdf"));
  }

  @Test
  public void unclosedTagIsClosed()
  {
    MarkupValidation mv = new MarkupValidation("<p><b>bold</p>");
    assertTrue(mv.getFixedString(), mv.getFixedString().contains("</b>"));
  }
}
