package blackboard.platform.email;

import blackboard.data.user.User;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Utility class for getting properly formatted e-mail addresses.
 *
 */
public class AddressUtil {
  /**
   * <code>getValidAddress</code> validates the submitted user object and returns
   * a valid <code>InternetAddress</code> object.
   *
   * @param user The user for which an e-mail address is desired.
   * @return An <code>InternetAddress</code> object containing the supplied
   * user's e-mail address, in a properly formatted string.
   * @throws AddressException if the supplied user object is null, or if either
   * of the following apply:
   * <ol>
   *   <li>The supplied user's email address is null or empty.</li>
   *   <li>The supplied user's email address is not properly formatted.</li>
   * </ol>
   */
  public static InternetAddress getValidAddress(User user) throws AddressException
  {
    return getValidAddress(new UserEmailView(user));
  }

  /**
   * <code>getValidAddress</code> validates the submitted user object and returns
   * a valid <code>InternetAddress</code> object.
   *
   * @param user The user for which an e-mail address is desired.
   * @return An <code>InternetAddress</code> object containing the supplied
   * user's e-mail address, in a properly formatted string.
   * @throws AddressException if the supplied user object is null, or if either
   * of the following apply:
   * <ol>
   *   <li>The supplied user's email address is null or empty.</li>
   *   <li>The supplied user's email address is not properly formatted.</li>
   * </ol>
   */
  public static InternetAddress getValidAddress(UserEmailView user) throws AddressException
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("email");
    
    if (user != null)
    {
      String email = user.getEmailAddress();

      if (StringUtil.notEmpty(email))
      {
        // The InternetAddress constructor parses the text and validate() applies the stricter
        // checks; either throws AddressException on malformed input.
        InternetAddress ia = new InternetAddress(email);
        ia.validate();
        return ia;
      }

      // The error names the user by short localized name, so the message identifies who lacks an
      // address.
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      String localizedName = locale.formatName(user.getGivenName(), user.getMiddleName(), user.getFamilyName(), user.getTitle(), BbLocale.Name.SHORT);
      String errorMsg = bundle.getString("error.email.invalid_user_address", localizedName);          
      throw new AddressException(errorMsg);
    }
    // A null user gets a separate localized error rather than a NullPointerException.
    throw new AddressException(bundle.getString("error.email.null_user"));
  }
  
  
  /**  
   * <code>getValidAddressWithName</code> validates the submitted user object and returns
   * a valid <code>InternetAddress</code> object.  The personal name (the "person's name" portion of
   * the e-mail address) on the address is set in a way that it should be: encoded to the 
   * proper character set, decoded according to the locale, and constructed utilizing the formatName() {@link blackboard.platform.intl.BbLocale#formatName()} method 
   * {@link blackboard.platform.intl.BbLocale#formatName(String,String,String,String,Name) }.
   *
   * @param user The user for which an e-mail address is desired.
   * @return An <code>InternetAddress</code> object containing the supplied
   * user's e-mail address, in a properly formatted string.
   * @throws AddressException if the supplied user object is null, or if either
   * of the following apply:
   * <ol>
   *   <li>The supplied user's email address is null or empty.</li>
   *   <li>The supplied user's email address is not properly formatted.</li>
   * </ol>
   */
  public static InternetAddress getValidAddressWithName(User user) throws AddressException
  {
    // The personal name is encoded with the locale's configured charset, which defaults to UTF-8.
    String encoding = AddressUtil.getCustomEncoding();

		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("email");
		
    if (user != null)
    {
      String email = user.getEmailAddress();

      if (StringUtil.notEmpty(email))
      {
        // The formatted name is trimmed so that empty name parts leave no stray spaces in the
        // header.
        String name = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.DEFAULT).trim();
            
        InternetAddress ia = new InternetAddress(email);
        try
        {
          // The encoding is never empty here since getCustomEncoding falls back to UTF-8; the
          // plain setPersonal call is only a guard.
          if ( StringUtil.notEmpty( encoding ) )
          {
            ia.setPersonal( name, encoding );
          }
          else
          {
            ia.setPersonal(name);
          }
          
        }
        catch (UnsupportedEncodingException e)
        {
          // This shouldn't ever happen, but let's log it just in case it does.
          LogServiceFactory.getInstance().logDebug("Error encoding user email personal name" + name, e);
        }

        ia.validate();
        return ia;
      }

      String localizedName = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
      String errorMsg = bundle.getString("error.email.invalid_user_address", localizedName);
      
			throw new AddressException(errorMsg);
    }
    throw new AddressException(bundle.getString("error.email.null_user"));
  }
  
  public static String getFormattedAddressWithName( User user ) throws AddressException
  {

    InternetAddress ia = getValidAddressWithName(user);
    BbResourceBundle _emailBundle = BundleManagerFactory.getInstance().
      getBundle("email");
    String name = ia.getPersonal();
    String email = ia.getAddress();
    // Formats the personal name and address through a localized pattern into one display string.
    String from = _emailBundle.getString("log.admin_email.label",name,email);
    return from;
  }

  /**
   * <code>getValidAddress</code> validates the submitted address string and returns
   * a valid <code>InternetAddress</code> object.
   *
   * @param email The e-mail address (or addresses) to validate.
   * @return An <code>InternetAddress</code> object containing the supplied
   * e-mail address, in a properly formatted string.
   * @throws AddressException if the supplied address is not properly formatted.
   */
  public static InternetAddress getValidAddress(String email) throws AddressException
  {
    InternetAddress ia = new InternetAddress(email);
    ia.validate();
    return ia;
  }

  /**
   * Determines whether the submitted email address string is valid.
   *
   * @param emailAddress
   * @return <code>true</code> if the submitted email address string is valid, else
   * <code>false</code>.
   */
  public static boolean isValidAddress(String emailAddress)
  {
    if (StringUtil.isEmpty(emailAddress))
    {
      return false;
    }
    try
    {
      InternetAddress a = getValidAddress(emailAddress);
      // getValidAddress either returns an address or throws, so reaching this line means the
      // address is valid.
      return null != a;
    }
    catch (AddressException e) { /* Not Valid */ }
    return false;
  }

  /**
   * Determines whether ANY of the submitted list have a valid Address ids
   *
   * @param users
   * @return <code>true</code> if at least one submitted user has a valid address, else
   * <code>false</code>.
   */
  public static boolean isValidAddress(List<UserEmailView> users)
  {
    InternetAddress a = null;
    // Returns on the first user with a valid address; an empty list gives false.
    for (UserEmailView u : users)
    {
      a = null;
      try
      {
        a = AddressUtil.getValidAddress(u);
      }
      catch (AddressException e)
      {
        a = null;
      }
      if (a != null)
      {
        return true;
      }
    }
    return false;
  }
  
  protected static String getCustomEncoding() 
  {
    String localeKey = "default";
    try
    {
      // Any failure reading the current locale falls back to the key "default".
      localeKey = LocaleManagerFactory.getInstance().getLocale().getLocale();
    }
    catch ( Exception e )
    {
    }
    
    return getCustomEncoding( localeKey );
  }
  
  protected static String getCustomEncoding( String localeKey )
  {
    String encoding = null;
    
    try 
    {
      // Looks up bbconfig.email.encoding.locale.<locale> in the bb properties, e.g.
      // bbconfig.email.encoding.locale.en_US.
      String key = "bbconfig.email.encoding.locale." + localeKey;
      Properties p = ConfigurationServiceFactory.getInstance().getBbProperties();
      encoding = p.getProperty( key );
    } 
    catch (Exception e) 
    {
    }
    
    // A missing property or a failed lookup both end up using UTF-8.
    if ( encoding == null )
    {
      //
      // Add the global default encoding.
      //
      encoding = "UTF-8";
    }
    
    return encoding;
  }
}
