/*
 * Turns an action string into a bit mask once, at construction, and then decides whether one
 * permission implies another. A grant implies a request only when both are PersistPermissions with
 * the same lowercased name and the grant holds every action bit the request asks for. The
 * constructor also rewrites the action string into a fixed, comma-separated form, which getActions
 * returns.
 */
package blackboard.persist;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Persist permission class.
 *
 */
public class PersistPermission extends BasicPermission
{
	/**
	 * Holds the caller's action string until normalizeActions replaces it with the canonical list.
	 */
	private String _actions;
	private static final int NONE = 0;
	private static final int LOAD = 1;
	private static final int CREATE = 2;
	private static final int MODIFY = 4;    
    	private static final int DELETE = 8;
	private static final int PERSIST = CREATE | MODIFY;
	private int _perm;
	
	/**
	 * 
	 * @param name
	 *            String
	 * @param actions
	 *            String
	 */
	public PersistPermission(String name, String actions)
	{
		// Both this name and the one compared in implies go through this lowercasing, so names
		// that differ only in case match.
		super(name.toLowerCase(), actions);
		_actions = actions;
		// This must run after _actions is assigned, because it reads that field and sets _perm
		// from it.
		normalizeActions();
	}

	@Override
	public boolean implies(Permission p)
	{
		if (!(p instanceof PersistPermission))
		{
			return false;
		}

		PersistPermission temp = (PersistPermission)p;

		// Every requested action bit must be granted. For example, a "read,create" grant (bits 1|2=3)
		// does not imply a "create,delete" request (2|8=10), since 3&10=2. A request with no actions
		// (0) is never implied.
		return (this.getName().equals(p.getName())
				&& (temp._perm != 0)
				&& ((_perm & temp._perm) == temp._perm));
	}

	@Override
	public String getActions()
	{
		return _actions;
	}

	private void normalizeActions()
	{
		StringBuilder result = new StringBuilder();

		_perm = NONE;

		// With null or empty actions, _perm stays NONE and _actions keeps the value given. Such a
		// permission implies nothing, and nothing implies it.
		if ((_actions == null) || (_actions.length() == 0))
		{
			return;
		}
		else if (_actions.equals("*"))
		{
			// Only the exact string "*" grants all four bits; any other text is scanned for
			// keywords.
			_perm = CREATE | MODIFY | LOAD | DELETE;
			result.append("create,modify,read,delete");
			return;
		}

		// Keywords match as case-insensitive substrings and are written out in a fixed order,
		// whatever order the input uses. For example, "Delete, READ" gives "read,delete" with
		// _perm 1|8=9.
		if (_actions.toLowerCase().indexOf("create") != -1)
		{
			result.append("create");
			_perm = _perm | CREATE;
		}

		if (_actions.toLowerCase().indexOf("modify") != -1)
		{
			if (result.length() > 0)
			{
				result.append(",");
			}

			result.append("modify");
			_perm = _perm | MODIFY;
		}

		if (_actions.toLowerCase().indexOf("read") != -1)
		{
			if (result.length() > 0)
			{
				result.append(",");
			}

			result.append("read");
			_perm = _perm | LOAD;
		}

		if (_actions.toLowerCase().indexOf("persist") != -1)
		{
			if (result.length() > 0)
			{
				result.append(",");
			}
			
			result.append("create,modify");
			// "persist" sets both the create and modify bits (2|4=6).
			_perm = _perm | PERSIST;
		}

		if (_actions.toLowerCase().indexOf("delete") != -1)
		{
			if (result.length() > 0)
			{
				result.append(",");
			}
			
			result.append("delete");
			_perm = _perm | DELETE;
		}

		_actions = result.toString();
	}
}
