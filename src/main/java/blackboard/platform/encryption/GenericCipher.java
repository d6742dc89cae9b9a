package blackboard.platform.encryption;

import blackboard.util.ByteArrayAdapter;
import blackboard.util.Hex;
import blackboard.util.StringUtil;

import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class to generically encrypt / decrypt strings using any combination of
 * algorithm, feedback mode and padding scheme accepted by the JCE provider.
 */

public class GenericCipher
{
  /**
   * Contains the default algorithm to employ.
   */
  public static final String DEFAULT_ALGORITHM = Algorithm.RIJNDAEL;
  /**
   * Contains the default feedback mode to employ.
   */
  public static final String DEFAULT_FEEDBACK_MODE = Algorithm.Mode.ECB;
  /**
   * Contains the default padding scheme to employ.
   */
  public static final String DEFAULT_PADDING_SCHEME = Algorithm.Padding.PKCS5;
  /**
   * Specifies the character used to mask segments.
   */
  private static final char MASKING_CHAR = 'X';
  /**
   * All fields are null until the protected setters run. The encrypt and decrypt paths use the
   * ciphers without checking them, so callers must set and initialize the ciphers first.
   */
  private String _algorithm = null;
  private String _feedbackMode = null;
  private String _paddingScheme = null;
  private Cipher _encryptor = null;
  private Cipher _decryptor = null;
  private SecretKeySpec _secretKeySpec = null;

  /**
   * Convenience method to derive the cleartext of a given encrypted key obscured
   * for presentation. All characters except the last four are replaced by the
   * mask character defined by <code>MASKING_CHAR</code>. If the cleartext key's
   * total length is less than four, an empty string is returned.
   * @param cryptKey encrypted key whose cleartext is to be masked for display.
   * @return <code>String</code> with the cleartext of <code>cryptKey</code> masked.
   *         If the size of <code>cryptKey</code>'s cleartext is less than four
   *         an empty string is returned.
   * @exception IllegalArgumentException if the passed in encrypted key is
   *            <code>null</code> or empty.
   * @exception IllegalStateException if the decryptor used to decrypt is
   *            null or has not been properly initialized.
   * @exception IllegalBlockSizeException if the data is not padded and after
   *            its decryption, if the resulting cleartext is not a multiple of the
   *            decryptor's block size.
   * @exception BadPaddingException if the data is padded and after its decryption,
   *            if the resulting cleartext's padding does not conform to the padding
   *            scheme used.
   */
  public String getMaskedDecryptedKey(String cryptKey)
  throws IllegalArgumentException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
  {
    StringBuilder keyBuf = null;
    // Decrypting comes first, so a null or empty cryptKey throws here before any masking happens.
    String decryptedKey = getDecryptedKey(cryptKey);

    // Example: the nine-character "123456789" gives firstUnmaskedIdx 5 and "XXXXX6789". A
    // four-character key comes back unmasked, and anything shorter gives "".
    int numDigits = decryptedKey.length();
    // Only mask if key is larger than group mask size.
    if (numDigits > 3)
    {
      // Leave untouched the last group of four characters.
      int firstUnmaskedIdx = numDigits - 4;
      String strUnmaskedNum = decryptedKey.substring(firstUnmaskedIdx, numDigits);

      keyBuf = new StringBuilder(numDigits);
      for(int i = 0; i < firstUnmaskedIdx; i++)
        keyBuf.append(MASKING_CHAR);

      keyBuf.append(strUnmaskedNum);
    }

    return ((null == keyBuf) ? "" : keyBuf.toString());
  }

  /**
   * Convenience method to decrypt any key smaller than the blocksize. Depending on
   * whether or not padding was used to encrypt <code>cryptKey</code>, the buffer may
   * need unpadding.
   * @param cryptKey the encrypted buffer of the key.
   * @return clear text key.
   * @exception IllegalArgumentException if the passed in encrypted key is
   *            <code>null</code> or empty.
   * @exception IllegalStateException if the decryptor used to decrypt is
   *            null or has not been properly initialized.
   * @exception IllegalBlockSizeException if the data is not padded and after its
   *            decryption, if the resulting cleartext's length is not a multiple
   *            of the decryptor's block size.
   * @exception BadPaddingException if the data is padded and after its decryption,
   *            if the resulting cleartext's padding does not conform to the padding
   *            scheme used.
   */
  public String getDecryptedKey(String cryptKey)
  throws IllegalArgumentException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
  {
    if (StringUtil.isEmpty(cryptKey))
    {
      throw new IllegalArgumentException();
    }

    // cryptKey is hex text, as produced by getEncryptedKey.
    Hex hex = new Hex(cryptKey);
    byte[] hexStringToBytes = hex.toByteArray();

    byte[] decryptedBytes = getDecryptor().doFinal(hexStringToBytes);

    // An empty padding scheme means the transformation carried no padding and getEncryptedKey
    // padded by hand. This branch must stay the mirror of that one.
    String decryptedKey = null;
    // Unpad if data was padded on encryption.
    if (StringUtil.isEmpty(getPaddingScheme()))
    {
      // Detect padding size of an integer to handle existing configurations.
      byte[] unpaddedBytes = ByteArrayAdapter.unpad(decryptedBytes, 4);
      // Uses the platform default charset, as getBytes() does in getEncryptedKey. Both sides must
      // run with the same default.
      decryptedKey = new String(unpaddedBytes);
    }
    else
    {
      decryptedKey = new String(decryptedBytes);
    }

    return decryptedKey;
  }

  /**
   * Encrypts any passed-in string whose length is inferior to the blocksize
   * of the encryptor.
   * @param strKey the key string to encrypt.
   * @return encrypted buffer in a string.
   * @exception IllegalArgumentException if the passed in key is
   *            <code>null</code> or empty.
   * @exception IllegalStateException if the encryptor used to encrypt is
   *            null or has not been properly initialized.
   * @exception IllegalBlockSizeException if the data is not padded and its
   *            length is not a multiple of the encryptor's block size.
   * @exception BadPaddingException if the padding does not conform to the padding
   *            scheme used.
   */
  public String getEncryptedKey(String strKey)
  throws IllegalArgumentException, IllegalStateException, IllegalBlockSizeException, BadPaddingException
  {
    if (StringUtil.isEmpty(strKey))
    {
      throw new IllegalArgumentException();
    }

    // Platform default charset; getDecryptedKey decodes with the same default.
    byte[] keyBytes = strKey.getBytes();
    byte[] encryptedBytes = null;
    // No padding, need explicit padding.
    if (StringUtil.isEmpty(getPaddingScheme()))
    {
      // Hand padding brings the buffer to a multiple of the encryptor's block size.
      // getDecryptedKey removes it with ByteArrayAdapter.unpad.
      byte[] paddedBytes = ByteArrayAdapter.pad(keyBytes, getPaddedLength(keyBytes));
      encryptedBytes = getEncryptor().doFinal(paddedBytes);
    }
    else
    {
      encryptedBytes = getEncryptor().doFinal(keyBytes);
    }

    // Hex text is what getDecryptedKey expects as input.
    Hex hex = new Hex(encryptedBytes);
    return hex.toString();
  }

  /**
   * Returns the byte size of the encryptor's blocksize.
   */
  private int getBlockSize()
  {
    // Taken from the encryptor, so setEncryptor must have been called before a hand-padded
    // encrypt.
    return getEncryptor().getBlockSize();
  }

  /**
   * Returns the number of bytes that the <code>buffer</code> is to be totalled
   * for padding.
   * @param unpaddedBytes buffer for which the number of bytes, as totalled
   *        through padding, is returned.
   * @return byte size of the padded buffer.
   */
  private int getPaddedLength(byte[] unpaddedBytes)
  {
    return ByteArrayAdapter.getPaddedLength(unpaddedBytes, getBlockSize());
  }

  /**
   * Returns the instance of the cypher to encrypt/decrypt data using a
   * combination of algorithm, feedback mode, and padding scheme. The
   * returned cipher object must still be initialized.
   * @return <code>Cipher</code> instance of the encryptor/decryptor having
   *         just the right combination of parameters.
   * @exception NoSuchAlgorithmException if an algorithm named by the given
   *            algorithm name is not found.
   * @exception NoSuchPaddingException if the padding scheme does not exist.
   */
  protected Cipher getCipherInstance()
  throws NoSuchAlgorithmException, NoSuchPaddingException, Exception
  {
    // Example: "Rijndael", "ECB" and "PKCS5Padding" give "Rijndael/ECB/PKCS5Padding". A null or
    // empty mode or padding is left out, so the algorithm alone gives "Rijndael". setAlgorithm
    // must be called first.
    StringBuilder cipherSpec = new StringBuilder(getAlgorithm());
    if (StringUtil.notEmpty(getFeedbackMode()))
    {
      cipherSpec.append("/");
      cipherSpec.append(getFeedbackMode());
    }
    if (StringUtil.notEmpty(getPaddingScheme()))
    {
      cipherSpec.append("/");
      cipherSpec.append(getPaddingScheme());
    }
    // SecurityProvider returns null when it cannot build a provider, and Cipher.getInstance
    // rejects a null provider with IllegalArgumentException.
    Cipher cipher = Cipher.getInstance(cipherSpec.toString(), SecurityProvider.getSecurityProvider());

    return cipher;
  }

  /**
   * Sets the key's encryption algorithm type
   */
  protected void setAlgorithm(String algorithm)
  {
    _algorithm = algorithm;
  }

  /**
   * Returns the key's encryption algorithm type
   */
  private String getAlgorithm()
  {
    return(_algorithm);
  }

  /**
   * Sets the key's feedback mode
   */
  protected void setFeedbackMode(String feedbackMode)
  {
    _feedbackMode = feedbackMode;
  }

  /**
   * Gets the key's feedback mode
   */
  private String getFeedbackMode()
  {
    return(_feedbackMode);
  }

  /**
   * Sets the key's padding scheme
   */
  protected void setPaddingScheme(String scheme)
  {
    _paddingScheme = scheme;
  }

  /**
   * Gets the key's padding scheme
   */
  private String getPaddingScheme()
  {
    return(_paddingScheme);
  }

  /**
   * Sets the encapsulated key to be set.
   * @param secretKeySpec the secret key specification to store internally.
   */
  private void setSecretKeySpec(SecretKeySpec secretKeySpec)
  {
    _secretKeySpec = secretKeySpec;
  }

  /**
   * Builds the internal SecretKeySpec object.
   * @param secretKeyInput the byte array to encapsulate within an internal
   *        SecretKeySpec object.
   * @exception IllegalArgumentException if the passed in byte array is <code>null</code>
   *            or if <code>getAlgorithm()</code> returns <code>null</code>.
   */
  protected void setSecretKeySpec(byte[] secretKeyInput)
  {
    if (secretKeyInput == null)
    {
      throw new IllegalArgumentException();
    }
    // Build the SecretKeySpec object using the byte array.
    if (getAlgorithm() == null)
    {
      // The spec captures the algorithm name at this moment, so setAlgorithm must come first. A
      // later setAlgorithm does not update an existing spec.
      throw new IllegalArgumentException();
    }
    setSecretKeySpec(new SecretKeySpec(secretKeyInput, getAlgorithm()));
  }

  /**
   * Returns the encapsulated key to be set.
   */
  protected SecretKeySpec getSecretKeySpec()
  {
    return(_secretKeySpec);
  }

  /**
   * Sets the <code>Cipher</code> instance used to decrypt data to the class
   * instantiation variable.
   * @param decryptor the <code>Cipher</code> object used during decryption.
   */
  protected void setDecryptor(Cipher decryptor)
  {
    _decryptor = decryptor;
  }

  /**
   * Gets the <code>Cipher</code> instance used to decrypt data.
   */
  private Cipher getDecryptor()
  {
    return(_decryptor);
  }

  /**
   * Sets the <code>Cipher</code> instance used to encrypt data to the class
   * instantiation variable.
   * @param encryptor the <code>Cipher</code> object used during encryption.
   */
  protected void setEncryptor(Cipher encryptor)
  {
    _encryptor = encryptor;
  }

  /**
   * Gets the <code>Cipher</code> instance used to encrypt data.
   */
  private Cipher getEncryptor()
  {
    return(_encryptor);
  }

}
