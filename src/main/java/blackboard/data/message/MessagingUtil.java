package blackboard.data.message;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.ServletRequest;

/**
 * This utility class is used for handling parameters and other utility functions.
 */
public class MessagingUtil
{
	/**
	 * Extracts a parameter from the request and handles null values
	 * @param req ServletRequest
	 * @param paramName the parameter name to extract
	 * @return the value of the parameter or "" if it is not in the request
	 */
	public static String getSafeRequestParam(ServletRequest req, String paramName)
	{
		String val = req.getParameter(paramName);

		if (null == val)
		{
			val = "";
		}
		return val;
	}

	/**
	 * Returns all checked items from the request. Checkboxes are all named in the following
	 * sytax: check_{id}
	 * @param request the servlet request
	 * @return a List containing the item IDs (without the check_ preceding)
	 */
	public static List<String> getCheckedItemIds(ServletRequest request)
	{
		List<String> l = new ArrayList<String>();
		Enumeration<String> params = request.getParameterNames();
		String param;
		String id;

		while (params.hasMoreElements())
		{
			param = params.nextElement();

			if (param.startsWith("check_"))
			{
				id = param.substring(6);
				l.add(id);
			}
		}
		return l;
	}

	/**
	 * Move is only allowed if the user has at least one other personal folder they can move
	 * the item into.
	 * @param currentFolder the current folder
	 * @throws MessageLoadingException when the folders cannot be loaded
	 * @return boolean
	 */
	public static boolean isMoveAllowed(MessageFolder currentFolder) throws MessageLoadingException
	{
		MessageBox box = currentFolder.getMessageBox();
		List<MessageFolder> personalFolders = box.getPersonalFolderList();
		// getPersonalFolderList is assumed to return a list this method may change; removal relies
		// on MessageFolder equality, and if the current folder is not personal nothing is removed.
		personalFolders.remove(currentFolder); // remove the current folder

		// With zero personal folders left there is no destination for a move, so the move is
		// refused.
		if (0 == personalFolders.size()) // must have another personal folder
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns a "; " delimited string of the display names for a list of users.
	 * @param users list of users
	 * @return delimited list of user display names
	 */
	public static String getUsersString(List<User> users)
	{
		// A max length of -1 turns off truncation.
		return getUsersString(users, -1);
	}

	/**
	 * Returns a user string of a maximum length containing as many names as it can without exceeding
	 * the limit.
	 * @param users the list of users
	 * @param maxLen the max length of the string
	 * @return the user string
	 */
	public static String getUsersString(List<User> users, int maxLen)
	{
		return getUsersString(users, maxLen, false);
	}

	/**
	 * Returns a user string of a maximum length containing as many names as it can without exceeding
	 * the limit in reverse order of last name, first name
	 * @param users the list of users
	 * @param maxLen the max length of the string
	 * @return the user string
	 */
	public static String getReversedUsersString(List<User> users, int maxLen)
	{
		return getUsersString(users, maxLen, true);
	}

	/**
	 * Returns a semicolon delimited string for a list of users. This string can be passed in
	 * as a hidden field between forms.
	 * @param users list of users
	 * @return semicolon delimited list of user names
	 */
	public static String getUserNamesString(List<User> users)
	{
		if (null == users) return "";

		String username = null;
		StringBuilder buffer = new StringBuilder();

		// Each name is followed by ";", including the last one, so two users give "a;b;" and an
		// empty list gives "".
		for (User user : users)
		{
			username = user.getUserName();
			buffer.append(username);
			buffer.append(";");
		}
		return buffer.toString();
	}

	/**
	 * Returns a string for a user in the "first name last name" fashion
	 * @param user the user
	 * @return the full name
	 */
	public static String getFirstNameLastNameString(User user)
	{
		String strUser = "";

		if ( null != user)
		{
			BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
			strUser = locale.formatName( user, BbLocale.Name.SHORT);
		}
		return strUser;
	}

	/**
	 * Returns a string of a user's name in the following fashion: last name, first name
	 * @param user the user
	 * @return the string
	 */
	public static String getLastNameFirstNameString(User user)
	{
		String strUser = "";

		if ( null != user)
		{
			BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
			strUser = locale.formatName(user, BbLocale.Name.SHORT_SURNAME);
		}
		return strUser;
	}

	/**
	 * Takes in a string delimited by the delimiter and returns the list of strings.
	 * @param userNamesString delimited string of user names
	 * @param delimiter the delimiter string
	 * @return List of String user names
	 */
	public static List<String> getUserNameListFromString(String userNamesString, String delimiter)
	{
		// StringTokenizer drops empty tokens, so "a;;b;" yields only "a" and "b"; a null string
		// throws.
		StringTokenizer tokenizer = new StringTokenizer(userNamesString, delimiter);
		ArrayList<String> userNameList = new ArrayList<String>();

		while (tokenizer.hasMoreTokens())
		{
			userNameList.add(tokenizer.nextToken());
		}
		return userNameList;
	}

	/**
	 * Takes in a string delimited by ; and returns the list of user objects.
	 * @param userNamesString semicolon delimited string of user names
	 * @return List of User objects
	 * @throws PersistenceException when persistence error occurs
	 */
	public static List<User> getUserListFromString(String userNamesString) throws PersistenceException
	{
		return getUserListFromNames(getUserNameListFromString(userNamesString, ";"));
	}

	/**
	 * Returns a List of users from a delimited string of user names
	 * @param userNamesString the string
	 * @param delimiter the delimiter
	 * @return the list of users
	 * @throws PersistenceException when persistence error occurs
	 */
	public static List<User> getUserListFromString(String userNamesString, String delimiter) throws PersistenceException
	{
		return getUserListFromNames(getUserNameListFromString(userNamesString, delimiter));
	}

	/**
	 * Turns a list of usernames to a list of user objects
	 * @param userNames list of user names
	 * @return list of user objects
	 * @throws PersistenceException when persistence error occurs
	 */
	public static List<User> getUserListFromNames(List<String> userNames) throws PersistenceException
	{
		ArrayList<User> userList = new ArrayList<User>();
		User user = null;
		UserDbLoader userDbLoader = UserDbLoader.Default.getInstance();

		// Order and duplicates are kept, giving one User per name.
		for (String userName : userNames)
		{
			// Any load failure, not only a missing user, becomes a placeholder User carrying the
			// requested user name, so the result always matches the input in size and order.
			try
			{
				user = userDbLoader.loadByUserName(userName);
			}
			catch(Exception e)
			{
				user = new User();
				user.setUserName(userName);
				user.setGivenName("404");
				user.setFamilyName("USER NOT FOUND");
			}
			userList.add(user);
		}
		return userList;
	}

	/**
	 * Formats a Date
  	 * @param aDate java.util.Date to be formatted
	 * @return String of formatted date
	 */
    public static String formatDate(Date aDate)
    {
	    BbLocale locale = getLocale();
	    return formatDate(aDate, locale);
	}

	/**
	 * Formats a Date
     * @param aDate java.util.Date to be formatted
	 * @param locale The locale object to be used to convert the date
	 * @return String of formatted date
	 */
    public static String formatDate(Date aDate, BbLocale locale)
    {
	    // A null date gives null, not an empty string.
	    if(null == aDate) return null;
	    return locale.formatDateTime(aDate, BbLocale.Date.FULL, BbLocale.Time.SHORT);
	}

	/**
	 * Takes a long string and turns it into a date.
	 * @param headerDate long string date
     *
	 * @return java.util.Date
	 */
    public static Date getDateFromStringOrLongString(String headerDate)
    {
        Date date = null;

		// A string of digits is read as epoch milliseconds, so "0" gives the epoch start.
		try
			{
			long timestamp = Long.valueOf(headerDate).longValue();
			date = new Date(timestamp);
		}
		catch (NumberFormatException n)
		{
			// Otherwise the deprecated Date(String) parser is tried; if it fails too, the current
			// time is returned and no error is reported.
			try
			{
				date = new Date(headerDate);
			}
			catch (Exception e)
			{
				date = new Date();
			}
		}
		return date;
	}

	/**
	 * Returns if the system allows folders.
	 * @return true if allows, false if not
	 * @throws PersistenceException when persistence error occurs
	 */
	public static boolean getSystemAllowsFolders() throws PersistenceException
	{
		return getSystemRegistrySetting(ALLOW_FLDRS_KEY);
	}

	/**
	 * Returns if the system allows attachments.
	 * @return true if allows, false if not
	 * @throws PersistenceException when persistence error occurs
	 */
	public static boolean getSystemAllowsAttachments() throws PersistenceException
	{
		return getSystemRegistrySetting(ALLOW_ATTS_KEY);
	}

	/**
	 * Sets the allow_folders system registry setting
	 * @throws PersistenceException when persistence error occurs
	 * @throws ValidationException when data validation error occurs
	 */
	public static void setSystemAllowsFolders(boolean isEnabled) throws PersistenceException, ValidationException
	{
		setSystemRegistrySetting(ALLOW_FLDRS_KEY, isEnabled);
	}

	/**
	 * Sets the allow_attachments system registry setting
	 * @throws PersistenceException when persistence error occurs
	 * @throws ValidationException when data validation error occurs
	 */
	public static void setSystemAllowsAttachments(boolean isEnabled) throws PersistenceException, ValidationException
	{
		setSystemRegistrySetting(ALLOW_ATTS_KEY, isEnabled);
	}

	/**
	 * Gets an entry in the system registry
	 * @return true if the entry is set to "Y", false otherwise or if the key is not found
	 * @throws PersistenceException when persistence error occurs
	 */
	public static boolean getSystemRegistrySetting(String key) throws PersistenceException
	{
		SystemRegistryEntryDbLoader sysRegistryLoader = SystemRegistryEntryDbLoader.Default.getInstance();
		boolean isEnabled = false;

		// A missing key reads as false, the same as a stored value other than "Y" or "y".
		try
		{
			SystemRegistryEntry sre = sysRegistryLoader.loadByKey(key);
			isEnabled = "Y".equalsIgnoreCase(sre.getValue());
		}
		catch (KeyNotFoundException ke)
		{
		}
		return isEnabled;
	}

	/**
	 * Sets an entry in the system registry
	 * @return the given value
	 * @throws PersistenceException when persistence error occurs
	 * @throws ValidationException when data validation error occurs
	 */
	public static boolean setSystemRegistrySetting(String key, boolean isEnabled)
		throws PersistenceException, ValidationException
	{
		SystemRegistryEntryDbLoader sysRegistryLoader = SystemRegistryEntryDbLoader.Default.getInstance();
		SystemRegistryEntryDbPersister sysRegistryPersister = SystemRegistryEntryDbPersister.Default.getInstance();

		// A new entry is created when loadByKey returns null or throws KeyNotFoundException.
		SystemRegistryEntry sre = null;
		try
		{
			sre = sysRegistryLoader.loadByKey(key);
		}
		catch (KeyNotFoundException ke)
		{
		}

		if (null == sre)
		{
			sre = new SystemRegistryEntry();
			sre.setKey(key);
		}

		if (isEnabled)
		{
			sre.setValue("Y");
		}
		else
		{
			sre.setValue("N");
		}
		sysRegistryPersister.persist(sre);
		return isEnabled;
	}

	/**
	 * Gets the nav item query param. Returns "messages", unless "messages_manager" is set.
	 * @param request the servlet request
	 * @return the nav param
	 */
	public static String getNavItem(ServletRequest request)
	{
		// Values other than "messages_manager", including null, are normalised to "messages".
		String nav = request.getParameter("nav");

		if (!"messages_manager".equals(nav))
		{
			nav = "messages";
		}
		return nav;
	}

	/**
	 * Returns a user string of a maximum length containing as many names as it can without exceeding
	 * the limit.
	 * @param users the list of users
	 * @param maxLen the max length of the string - a value of -1 indicates unlimited length
	 * @param isReversed lastname, firstname (true) or firstname lastname (false)
	 * @return the user string
	 */
	private static String getUsersString(List<User> users, int maxLen, boolean isReversed)
	{
		// A null or empty list gives "".
		StringBuilder buf = new StringBuilder();

		if (null != users && users.size() > 0)
		{
			boolean first = true;

			for (User user : users)
			{
				// The "; " separator comes before every name except the first.
				if (!first) buf.append("; ");

				if (isReversed)
				{
					buf.append(getLastNameFirstNameString(user));
				}
				else
				{
					buf.append(getFirstNameLastNameString(user));
				}
				/* Returns the truncated buffer if the max length is reached */
				if( -1 != maxLen && buf.length() >= maxLen)
				{
					return buf.toString().substring(0, maxLen) + " ...";
				}
				first = false;
			}
		}
		return buf.toString();
	}

	/**
	 * Returns locale object
	 * @return BbLocale object
	 */
	private static BbLocale getLocale()
	{
		return LocaleManagerFactory.getInstance().getLocale();
	}

    /**
     * License key of this component
     */
    public static final String LICENSE_KEY = LicenseComponent.ENTERPRISE_PLATFORM.getId();

	/** The allow folders key */
	public static final String ALLOW_FLDRS_KEY = "messaging_allow_folders";

	/** The allow attachments key */
	public static final String ALLOW_ATTS_KEY = "messaging_allow_attachments";
}
