package blackboard.util;

import blackboard.data.AttributePermission;
import blackboard.persist.PersistPermission;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.log.LogServiceFactory;

import java.security.Permission;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Utility object to fetch "pretty" permission names, descriptions, and actions.
 * All of this is locale-sensitive. The text is loaded from the given bundle.
 * @see blackboard.data.AttributePermission
 * @see blackboard.persist.PersistPermission
 */
public class PermissionDisplayUtil
{
	BbResourceBundle _bundle;

	/**
	 * Constructor
	 * @param bundle pre-loaded bundle object to use as the source for resources
	 */
	public PermissionDisplayUtil(BbResourceBundle bundle)
	{
		_bundle = bundle;
	}

	/**
	 * This will grab the permission key named in this format:
	 * <bb permission class name>.<permission name>.name
	 * 
	 * @param perm permission to get name for
	 * @return this permission's pretty name
	 */

	public String getPermissionName(Permission perm)
	{
		// For example, announcement under PersistPermission gives
		// "blackboard.persist.persistpermission.announcement.name" after lowercasing, so bundle
		// keys must be all lowercase.
		String key = perm.getClass().getName() + "." + perm.getName() + ".name";
		String value = _bundle.getString(key.toLowerCase());

		// A value starting with "Error" is taken as a missing key. The fallback tries the
		// class-level key and then the raw permission name.
		if(value.startsWith("Error"))
			value = getSafeMessage(perm.getClass().getName().toLowerCase() + ".name",perm.getName());
		return value;
	}

	/**
	 * This will grab the permission key named in this format:
	 * <bb permission class name>.<permission name>.description
	 *
	 * @param perm permission to get description for
	 * @return this permission's description
	 */
	public String getPermissionDescription(Permission perm)
	{
		String key = perm.getClass().getName() + "." + perm.getName() + ".description";
		String value = _bundle.getString(key.toLowerCase());

		if(value.startsWith("Error"))
			value = getSafeMessage(perm.getClass().getName().toLowerCase() + ".description",perm.getName());
		return value;
	}

	/**
	 * This method will, on the fly, generate an HTML list which contains the localized names for all the
	 * actions which this permission "implies". This will be a list of <code><LI></code> 's enclosed in
	 * <code><UL></code> and <code></UL></code>.
	 *
	 * The keys in the bundle are in this format
	 * <permission class name>.action.<action name>
	 *
	 * @param perm permission to retrieve actions from
	 * @return string with an HTML list of the actions.
	 */
	public String getActionString(Permission perm)
	{
		String actionString = perm.getActions();
		StringBuilder buf = new StringBuilder();
		String permClassName = perm.getClass().getName();

		// Splits on commas only, so spaces are kept: "read, create" looks up "...action. create".
		// Empty actions give "<UL></UL>".
		StringTokenizer tok = new StringTokenizer(actionString,",");

		buf.append("<UL>");
		while(tok.hasMoreTokens())
		{
			buf.append("<LI>");
			String action = tok.nextToken();
			String key = permClassName + ".action." + action;
			buf.append(getSafeMessage(key.toLowerCase(),action));
			buf.append("</LI>");
		}
		buf.append("</UL>");
		return buf.toString();
	}

	// helper to ensure only valid messages are used
	private String getSafeMessage(String key, String def)
	{
		// A real message that begins with "Error" is replaced by the default too.
		String value = _bundle.getString(key);
		if(value.startsWith("Error"))
			return def;
		return value;
	}


	/**
	 * Wrapper method to return an ArrayList of beans of every sort of core BB permission.
	 * @param pinPerms permissions to check for the various permissions against
	 * @return array list of PermissionDisplayBean's
	 */
	public ArrayList<PermissionDisplayBean> getBbPerms(Permissions pinPerms)
	{
		Class<PersistPermission> persistPermClass = PersistPermission.class;

		ArrayList<PermissionDisplayBean> bbPerms = new ArrayList<PermissionDisplayBean>();

		// If one bean fails, the error is logged and the beans built before it are still returned.
		try
		{
			// Null permissions give an empty list, never null.
			if(pinPerms==null)
				return bbPerms;

			// The order of these adds is the display order.
			bbPerms.add(new PermissionDisplayBean("announcement",persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("calendarentry", persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("content", persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("link", persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("course",persistPermClass,pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("coursemembership",persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("outcome",persistPermClass,pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("outcomedefinition",persistPermClass, pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("user",persistPermClass,pinPerms,this));
			bbPerms.add(new PermissionDisplayBean("userrole",persistPermClass, pinPerms,this));

		}
		catch(Exception e)
		{
			LogServiceFactory.getInstance().logError("Exception when building bbPerms", e);
		}

		return bbPerms;
	}

	/**
	 * Wrapper method to return an ArrayList of beans of every sort of attribute permission a group
	 * may have.
	 * @param pinPerms permissions to check for the various permissions against
	 * @return array list of PermissionDisplayBean's
	 */
	public ArrayList<PermissionDisplayBean> getUserPerms(Permissions pinPerms)
	{
		// Raw Class so AttributePermission fits the bean's Class<PersistPermission> parameter;
		// those beans use the get and set actions.
		Class attribPermClass = AttributePermission.class;
		ArrayList<PermissionDisplayBean> userPerms = new ArrayList<PermissionDisplayBean>();
		try
		{
			if(pinPerms==null)
				return userPerms;

			userPerms.add(new PermissionDisplayBean("user.personalinfo", attribPermClass, pinPerms, this));
			userPerms.add(new PermissionDisplayBean("user.authinfo", attribPermClass,pinPerms, this));
		}
		catch(Exception e)
		{
			LogServiceFactory.getInstance().logError("Exception when building userPerms", e);
		}
		return userPerms;
	}

	/**
	 * Wrapper method to return an ArrayList of every plain java permission (any permission whose
	 * class is not in a blackboard package) a group may have.
	 * @param pinPerms permissions to check against
	 * @return array list of the permission objects
	 */
	public ArrayList<Object> getJavaPerms(Permissions pinPerms)
	{
		ArrayList<Object> javaPerms = new ArrayList<Object>();

		if(pinPerms==null)
			return javaPerms;

		Enumeration permEnum = pinPerms.elements();
		while(permEnum.hasMoreElements())
		{
			Object perm = permEnum.nextElement();
			// Excludes any class whose full name starts with "blackboard", which covers every
			// subpackage.
			if(!(perm.getClass().getName().startsWith("blackboard")))
				javaPerms.add(perm);
		}
		return javaPerms;
	}
}
