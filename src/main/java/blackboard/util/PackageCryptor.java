package blackboard.util;

import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.impl.EpackPackageCryptor;
import blackboard.util.impl.VistaArchivePackageCryptor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base for archive ciphers. Subclasses supply only the key, and both directions here must use the
 * same transform, key and IV to round-trip.
 */
public abstract class PackageCryptor
{

  protected PackageCryptor()
  {
  }// constructor

  /** Different archive types with different encryption implementations. */
  public enum Type {
    VISTA_ARCHIVE, 
    WEBCT_EPACK
  }
  

  private static final String ALGORITHM = "Blowfish"; //$NON-NLS-1$
  private static final String TRANSFORM = ALGORITHM + "/CBC/PKCS5Padding"; //$NON-NLS-1$

  /**
   * A null type throws NullPointerException from the switch before default is reached.
   */
  public static final PackageCryptor getInstance(Type type)
  {
    switch (type) {
      case VISTA_ARCHIVE:
        return new VistaArchivePackageCryptor();
      case WEBCT_EPACK:
        return new EpackPackageCryptor();
      default:
        // Reached only if a Type constant is added without a matching case here.
        throw new IllegalArgumentException("Unrecognized type");
    }
  }

  /**
   * Turned into UTF-8 bytes for the Blowfish key, so the byte length, not the character count, has
   * to fit what the provider accepts.
   */
  protected abstract String getKey();

  /**
   * Decrypt a file. The input file is expected to be Blowfish encrypted. The output file is written
   * with the decrypted file data.
   *
   * @param fileToDecrypt the input file
   * @param targetFile the output file
   * @throws GeneralSecurityException
   */
  public void decrypt(File fileToDecrypt, File targetFile) throws GeneralSecurityException
  {
    // is is reassigned to the cipher stream, so the close in finally also closes the file stream
    // underneath it.
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(fileToDecrypt));
      is = getDecryptedInputStream(is);
      FileUtil.writeStreamToFile(is, targetFile);

    } catch (IOException ioe) {
      // File errors are wrapped so callers deal with a single exception type.
      throw new GeneralSecurityException(ioe);

    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe)
        {
        }
      }
    }
  }

  /**
   * Encrypt a file using Blowfish encryption. The output file is written with the encrypted file
   * data.
   *
   * @param fileToEncrypt the input file to encrypt
   * @param targetFile the encrypted output file
   * @throws GeneralSecurityException
   */
  public void encrypt(File fileToEncrypt, File targetFile) throws GeneralSecurityException
  {
    InputStream is = null;
    try {
      is = new BufferedInputStream(new FileInputStream(fileToEncrypt));
      is = getEncryptedInputStream(is);
      FileUtil.writeStreamToFile(is, targetFile);

    } catch (IOException ioe) {
      throw new GeneralSecurityException(ioe);

    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ioe)
        {
        }
      }
    }
  }

  /**
   * Returns an InputStream which can be used to read the decrypted data from the stream. This
   * stream will be wrapped with an InputStream which will decrypt the data. The decrypted data can
   * then be read from the stream.
   *
   * @param in InputStream of the original encrypted data
   * @return InputStream which decrypts the stream data on the fly
   * @throws GeneralSecurityException
   */
  public InputStream getDecryptedInputStream(InputStream in) throws GeneralSecurityException
  {
    try {

      SecretKeySpec skeySpec = new SecretKeySpec(getKey().getBytes("UTF8"), ALGORITHM);

      // Instantiate the cipher
      Cipher cipher = Cipher.getInstance(TRANSFORM);
      // The 8-byte IV matches the Blowfish block size. It must equal the one used by
      // getEncryptedInputStream, since CBC needs the same IV to decrypt.
      cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));

      // Nothing is read here. Data is decrypted only as the returned stream is read, so bad input
      // shows up during the read.
      return new CipherInputStream(in, cipher);

    } catch (Exception e) {
      String str =
        BundleManagerFactory.getInstance().getBundle("platform").getString("decryption.clientmsg.decrypt.input.stream.error"); //$NON-NLS-1$
      // The localized message comes from the "platform" bundle; the original exception is kept as
      // the cause.
      throw new GeneralSecurityException(str, e);
    }
  }

  /**
   * Returns an InputStream which can be used to read the encrypted data from the stream. This
   * stream will be wrapped with an InputStream which will encrypt the data. The encypted data can
   * then be read from the stream.
   *
   * @param in InputStream of the original unencypted data
   * @return InputStream which encrypts the stream data on the fly
   * @throws GeneralSecurityException
   */
  private InputStream getEncryptedInputStream(InputStream in) throws GeneralSecurityException
  {
    try {

      SecretKeySpec skeySpec = new SecretKeySpec(getKey().getBytes("UTF8"), ALGORITHM);

      // Instantiate the cipher
      Cipher cipher = Cipher.getInstance(TRANSFORM);
      // PKCS5 padding always adds 1 to 8 bytes, e.g. a 16-byte file encrypts to 24 bytes and a
      // 10-byte one to 16.
      cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[8]));

      return new CipherInputStream(in, cipher);

    } catch (Exception e) {
      String str = BundleManagerFactory.getInstance().getBundle("platform").getString("encryption.clientmsg.encrypt.input.stream.error"); //$NON-NLS-1$
      throw new GeneralSecurityException(str, e);
    }
  }
}
