package blackboard.util;

import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

/**
 * A helper class to obtain Strings for a given Key from a resource file.
 * This class should be used by JSP and other View-tier components that 
 * need access to resource file content.
 *
 */
public class BundleUtil
{
	/**
	 * Get a message (Java MessageFormat pattern) for internationalization and 
	 * format the results using the supplied set of arguments
	 * @param bundleName Name of the resource bundle 
	 * @param messageKey Key of the message within the business bundle
	 * @param messageArgs arguments to be substituted for
	 * variables in the MessageFormat pattern if any.
	 * @return The text string after formatting with the specified parameters if any.
	 * If multiple potential arguments are being passed, the args parameter can be
	 * used as a composite parameter - e.g.,
	 * <code>
	 * Object[] args = new Object[] {param1, param2, param3};
	 * result = getFormattedMessage(bundleName, key, args);
	 * </code>
	 */
	public static String getFormattedMessage(String bundleName, String messageKey, Object... messageArgs)
	{
		BundleManager	bundleMgr = null;
		
		try { 
			// Any lookup failure becomes IllegalStateException without the original cause
			// attached.
			bundleMgr = BundleManagerFactory.getInstance();
		}catch( Exception exc )
			{ throw new IllegalStateException("Error looking up BundleManager Service"); }
		
		BbResourceBundle bundle = bundleMgr.getBundle(bundleName);
		String outMessage = null;
		// Null or empty arguments use the single-argument getString, so nothing is passed for
		// substitution.
		if(null == messageArgs || messageArgs.length <= 0)
		{
			outMessage = bundle.getString(messageKey);
		}else
		{
			outMessage = bundle.getString(messageKey, messageArgs);
		}

		return outMessage;
	}
	
	public static String getMessage(String bundleName, String messageKey)
	{
		// The cast passes null as the varargs array itself, not as an array holding one null.
		return getFormattedMessage(bundleName,messageKey,(Object[])null);
	}
}
