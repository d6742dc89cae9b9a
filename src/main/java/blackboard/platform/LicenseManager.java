package blackboard.platform;

import java.lang.reflect.AnnotatedElement;
import java.util.Date;

public interface LicenseManager
{
  // properties for product info
  public String getProductName();
  public String getProductOwnedId();
  public String getClientId();
  /**
   * Checked by LicenseUtil.isValidLicenseManagerKey against a hash of product name, client id,
   * product owned id and all licenses.
   */
  public String getKey();
  
  public String getProductNameKey();

  // public API
  
  // query methods
  /**
   * @deprecated use {@link #isLicensed(LicenseComponent)} instead.
   */
  @Deprecated
  public boolean isLicensed(String componentName);
  
  /**
   * Boolean form of the check, reporting failure without throwing.
   */
  public boolean isLicensed(LicenseComponent component);
  
  /**
   * @deprecated use {@link #assertIsLicensed(LicenseComponent)} instead.
   */
  @Deprecated
  public void assertIsLicensed(String componentName)
      throws LicenseNotFoundException,
             LicenseExpiredException,
             UnlicensedServerException;

  /**
   * Checked form, naming the reason: missing, expired or wrong server.
   */
  public void assertIsLicensed(LicenseComponent component)
      throws LicenseNotFoundException,
             LicenseExpiredException,
             UnlicensedServerException;

  /**
   * @deprecated use {@link #runtimeAssertIsLicensed(LicenseComponent)} instead.
   */
  @Deprecated
  public void runtimeAssertIsLicensed(String componentName)
              throws RuntimeBbServiceException;
  
  /**
   * Unchecked form of the same check, for callers that cannot declare checked exceptions.
   */
  public void runtimeAssertIsLicensed(LicenseComponent component)
              throws RuntimeBbServiceException;
       
  /**
   * Checks the appropriate license for a class or method.
   *
   * @param element Java class or method to check for license annotation
   * @return True for appropriate license found
   */
  public boolean isLicensed (AnnotatedElement element);

  /**
   * Convenience method to assert entry point for license check, throws exception if
   * the license is invalid for the given class or method.
   */
  public void assertIsLicensed (AnnotatedElement element)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * Convenience method to validate license in a non-checked runtime exception
   * context.
   */
  public void runtimeAssertIsLicensed (AnnotatedElement element)
              throws RuntimeBbServiceException;

  /**
   * @deprecated use {@link #getLicenseExpiration(LicenseComponent)} instead.
   */
  @Deprecated
  public Date getLicenseExpiration(String componentName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * Declares the same failures as assertIsLicensed, since the license must be valid before its
   * data is read.
   */
  public Date getLicenseExpiration(LicenseComponent component)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * @deprecated use {@link #getLicenseUnitsParameter(LicenseComponent, String)} instead.
   */
  @Deprecated
  public Integer getLicenseUnitsParameter(String componentName,
                                          String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * May return Integer.MAX_VALUE, the License.UNLIMITED_UNITS marker, rather than a real count.
   */
  public Integer getLicenseUnitsParameter(
     LicenseComponent component, String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * @deprecated use {@link #isLicenseUnitsParameterUnlimited(LicenseComponent, String)} instead.
   */
  @Deprecated
  public boolean isLicenseUnitsParameterUnlimited(String componentName,
                                                  String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * Tests for the unlimited marker without comparing against Integer.MAX_VALUE yourself.
   */
  public boolean isLicenseUnitsParameterUnlimited(LicenseComponent component,
                                                  String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * @deprecated use {@link #getLicenseParameter(LicenseComponent, String)} instead.
   */
  @Deprecated
  public String getLicenseParameter(String componentName,
                                    String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  public String getLicenseParameter(LicenseComponent component,
                                    String parameterName)
     throws LicenseNotFoundException,
            LicenseExpiredException,
            UnlicensedServerException;

  /**
   * Returns the License itself, so callers can read raw fields and serialize it.
   */
  public License lookupLicense(String componentName)
     throws LicenseNotFoundException;

  /**
   * Declares no checked exception.
   */
  public LicenseDescriptor lookupLicenseDescriptor(String componentName);

  public License[] listLicenses();

  // build numbers
  
  public String getBuildNumber();

  public String getLongProductName();
  public String getLongProductNameTm();
  public String getLongProductNameHtml();
  public String getLongProductNameHtmlTm();
  
  public String getMajorReleaseNumber();
  public String getProductFamilyName();
  public String getProductFamilyNameTm();
  public String getProductFamilyNameHtml();
  public String getProductFamilyNameHtmlTm();
  public String getUpdateName();
  public String getUpdateNameLong();
  
  public String getFamilyNameUpdateHtml();
  
  public String getAppPack();

}
