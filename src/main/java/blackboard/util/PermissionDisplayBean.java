package blackboard.util;

import blackboard.persist.PersistPermission;

import java.lang.reflect.Constructor;
import java.security.Permission;
import java.security.Permissions;

/**
 * A bean for displaying group permissions.
 */
public class PermissionDisplayBean
{
	String _name;			// permission name
	Class<PersistPermission> _permClass;	// what class are we?
	Permissions _perms;		// group permissions object
	PermissionDisplayUtil _util;	// locale-sensitive string generating util
	Permission[] _permCheck;	// permissions object to test against


	boolean _doCheck;													// check perms or not
	static final String CHECK_ICON = "<IMG SRC=\"/images/ci/icons/check.gif\">";	// icon to indicate the permission is there
	/**
	 * The permission class must have a public (String name, String actions) constructor, or the
	 * bean constructor throws NoSuchMethodException.
	 */
	static Class<?>[] _constructorArgs = {String.class,String.class};			// arg list for permission construction
	static Class<PersistPermission> persistPermClass = PersistPermission.class;


	/**
	 * Build a group permissions bean which checks for persist permission-ness.
	 * You KNOW if you have a persist permission, you've really got it all. so
	 * don't check, since we know that parent checks impliy child checks are ok.
	 * @param permName name of the permissions to look for
	 * @param permClass class cname of permission to construct
	 * @param perms what we are checking against
	 * @param util struct for finding resources
	 */
	public PermissionDisplayBean(String permName, Class<PersistPermission> permClass, Permissions perms, PermissionDisplayUtil util) throws Exception
	{
		_name = permName;
		_permClass = permClass;
		_perms = perms;
		_util = util;
		Constructor<?> objConst = permClass.getConstructor(_constructorArgs);
		// Fixed slot order read by the getters: 0 read or get, 1 create, 2 modify, 3 delete.
		_permCheck = new Permission[4];

		// True when permClass is PersistPermission or one of its supertypes; any other class gets
		// the attribute actions.
		if(permClass.isAssignableFrom(persistPermClass))
		{
			_doCheck = false;	// persist class - no need to check, since we got everything or nothing
			fillPersistPermissions(permName,objConst);
		}
		else
		{
			_doCheck = true;
			fillAttributePermissions(permName,objConst);
		}
	}

	// getters for JSTL expressions
	public String getName()
	{
		// Name and comments both come from slot 0, whose action plays no part in the bundle key.
		return _util.getPermissionName(_permCheck[0]);
	}

	public String getHasRead()
	{
		// Only the read column is skipped for persist permissions; create, modify and delete are
		// always tested.
		if(_doCheck)
		{
			if(!_perms.implies(_permCheck[0]))
				return "";
		}
		return CHECK_ICON;
	}

	public String getHasCreate()
	{
		if(_perms.implies(_permCheck[1]))
			return CHECK_ICON;
		return "";
	}

	public String getHasModify()
	{
		if(_perms.implies(_permCheck[2]))
			return CHECK_ICON;
		return "";
	}

	public String getHasDelete()
	{
		if(_perms.implies(_permCheck[3]))
			return CHECK_ICON;
		return "";
	}

	public String getComments()
	{
		return _util.getPermissionDescription(_permCheck[0]);
	}

	private void fillPersistPermissions(String permName, Constructor<?> objConst) throws Exception
	{
		_permCheck[0] = (Permission)objConst.newInstance(permName,"read");
		_permCheck[1] = (Permission)objConst.newInstance(permName,"create");
		_permCheck[2] = (Permission)objConst.newInstance(permName,"modify");
		_permCheck[3] = (Permission)objConst.newInstance(permName,"delete");
	}

	// attribute permissions only know "get" and "set"; "set" covers create, modify and delete
	private void fillAttributePermissions(String permName, Constructor<?> objConst) throws Exception
	{
		_permCheck[0] = (Permission)objConst.newInstance(permName,"get");
		_permCheck[1] = (Permission)objConst.newInstance(permName,"set");
		// Slots 1 to 3 hold the same "set" permission, so create, modify and delete always show
		// the same mark.
		_permCheck[2] = (Permission)objConst.newInstance(permName,"set");
		_permCheck[3] = (Permission)objConst.newInstance(permName,"set");
	}
}
