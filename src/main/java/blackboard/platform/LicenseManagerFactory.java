/*
 * Builds LicenseManager instances: getInstance returns the shared one held by BbServiceManager,
 * and the newInstance overloads create a LicenseManagerImpl from a file, a stream or explicit
 * fields. The file overload checks the file, opens a stream and passes it on with the validate
 * flag, which defaults to true.
 */
package blackboard.platform;

import blackboard.base.InitializationException;
import blackboard.platform.impl.LicenseManagerImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LicenseManagerFactory
{
  public static final LicenseManager getInstance()
  {
    return BbServiceManager.getLicenseManager();
  }
  
  public static final LicenseManager newInstance(File licenseFile)
            throws InitializationException
  {
    return newInstance(licenseFile, true);
  }
  
  public static final LicenseManager newInstance(
      File licenseFile, boolean validate)
    throws InitializationException
  {
    InputStream licenseStream = null;
    // A missing file is not an error here: a null stream goes on to LicenseManagerImpl, while a
    // file that exists but cannot be read fails at once.
    if (licenseFile.exists()) {
      if (!licenseFile.canRead()) {
        throw new InitializationException("Bad license file: " +
                                          licenseFile.getAbsolutePath());
      }
  
      try {
        // FileNotFoundException is an IOException, so an open failure becomes an
        // InitializationException; the opened stream is handed on without being closed here.
        licenseStream = new FileInputStream(licenseFile);
      } catch (IOException e) {
        throw new InitializationException("Exception while parsing license file: " +
                                          licenseFile.getAbsolutePath(), e);
      }
    }
    return newInstance(licenseStream, validate);
  }
  
  public static final LicenseManager newInstance(
      InputStream licenseStream, boolean validate)
    throws InitializationException
  {
    return new LicenseManagerImpl(licenseStream, validate);
  }

  public static final LicenseManager newInstance(String productName,
                                                 String clientId,
                                                 String productOwnedId,
                                                 License[] licenses,
                                                 String key)
  {
    return new LicenseManagerImpl(productName, clientId, productOwnedId,
                                  licenses, key);
  }

}
