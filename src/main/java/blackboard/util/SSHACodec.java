package blackboard.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Codec for OpenLDAP Salted SHA Algorithm Passwords
 */
public class SSHACodec
{
  public static final String SSHA_PREFIX = "{SSHA}";
  
/*
 * The password is concatenated with the salt bytes and hashed using SHA-1.
 * The salt is then appended to the hash, and the result is stored as:
 * 
 * {SSHA}<base64 encoded (sha1 hash + salt)>
 */
    
     public static String encode(String strToEncode)
  { return encode(strToEncode, "UTF-8");
  }

  /**
   * The charset name is checked at run time; an unknown one is wrapped in RuntimeException.
   */
  private static String encode(String strToEncode, String charSet)
  {
    try
    { return encode(strToEncode.getBytes(charSet));
    }
    catch(Exception exc)
    { throw new RuntimeException(exc);
    }
  }

  private static String encode(byte[] bytesToEncode)
  { 
    //
    // Generate a random 8-byte salt
    //
    try
    { 
      // A fresh 8-byte salt per call means the same password gives a different result each time.
      SecureRandom ng = SecureRandom.getInstance("SHA1PRNG");
      byte[] salt = new byte[8];
      ng.nextBytes(salt);
      return encode(bytesToEncode, salt);
    }
    catch(Exception e)
    { throw new RuntimeException(e);
    }
  }

  public static String encode(byte[] bytesToEncode, byte[] salt)
  {
    //
    // Combine the bytes passed with the salt bytes
    //
    String strOut = null;
    // The hash input is password bytes followed by salt; the stored form is the 20-byte SHA-1
    // digest followed by the same salt, so an 8-byte salt gives 28 bytes before Base64.
    ByteBuffer buffer = ByteBuffer.allocate(bytesToEncode.length + salt.length);
    try
    {
      buffer.put(bytesToEncode);
      buffer.put(salt);
      
      byte[] crypt = encodeBytes(buffer.array());
      buffer = ByteBuffer.allocate(crypt.length + salt.length);

      buffer.put(crypt);
      buffer.put(salt);
      strOut = SSHA_PREFIX + Base64Codec.encode(buffer.array());
    }
    catch(Exception e)
    { throw new RuntimeException(e);
    }
    return strOut;
  }
  
  private static byte[] encodeBytes(byte[] byteArray) throws Exception
  {
    // Get a instance of the Secure Hash algorithm.
    MessageDigest md = MessageDigest.getInstance("SHA-1");

    // Hash the byte array.
    return md.digest(byteArray);
  }
}
