/*
 * Java security policy that grants registered code sources their own permission sets and falls
 * back to a wrapped default policy for everything else. Entries are kept in a list, one per equal
 * code source. A lookup picks the last entry whose source implies the requested one and returns a
 * writable copy of its permissions. A static read-only set carries two runtime permissions for
 * callers to use.
 */
package blackboard.platform.security;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;
import java.util.Enumeration;
import java.util.Vector;

public class BbPolicy extends Policy
{
	Policy _default;
	Vector<PolicyEntry> _localPolicies;

	static AllPermission _grantAll;
	static Permissions _defaultPermissions;
	static
	{
		_defaultPermissions = new Permissions();

		_defaultPermissions.add(new RuntimePermission("contentPersist"));
		_defaultPermissions.add(new RuntimePermission("contentLoad"));
		// Once the set is read-only, adding to this shared set throws a SecurityException, so
		// callers cannot widen it.
		_defaultPermissions.setReadOnly();
	}

	public BbPolicy(Policy defaultPolicy)
	{
		_default = defaultPolicy;
		_localPolicies = new Vector<PolicyEntry>();
	}

	public void addCodeSource(CodeSource codeSource, PermissionCollection perms)
	{
		PolicyEntry tempEntry;
		boolean found = false;
		PolicyEntry newEntry = new PolicyEntry(codeSource, perms);

		for (int i = 0; i < _localPolicies.size(); i++)
		{
			tempEntry = _localPolicies.elementAt(i);

			// Equality, not implies, decides replacement. A registration for the same code source
			// overwrites the old permissions in place and keeps its position in the list.
			if (codeSource.equals(tempEntry._source))
			{
				_localPolicies.set(i, newEntry);

				found = true;

				break;
			}
		}

		if (!found)
		{
			_localPolicies.add(new PolicyEntry(codeSource, perms));
		}
	}

    public void removeCodeSource(CodeSource codeSource) {
        for (int i = 0; i < _localPolicies.size(); i++) {
            PolicyEntry entry = _localPolicies.elementAt(i);

            // Only the first equal entry is removed; addCodeSource keeps at most one entry per
            // source.
            if (entry._source.equals(codeSource))
            {
                _localPolicies.removeElementAt(i);
                break;
            }
        }
    }

    @Override
	public PermissionCollection getPermissions(CodeSource codesource)
	{
		// A null source gets an empty, writable collection and never reaches the default policy.
		if (codesource == null)
		{
			return new Permissions();
		}
		
		PermissionCollection permissions = null;
		Enumeration<PolicyEntry> sourceList = _localPolicies.elements();
		PolicyEntry entry = null;

		// The loop does not stop at a match: when several entries imply the source, the one
		// furthest down the list wins.
		while (sourceList.hasMoreElements())
		{
			entry = sourceList.nextElement();

			if (entry._source.implies(codesource))
			{
				permissions = entry._perms;
			}
		}

		if (permissions == null)
		{
			// Permissions from the default policy are returned as they are, without the copy made
			// below.
			permissions = _default.getPermissions(codesource);
			return permissions;
		}
		
		// Return a fresh copy so callers never share or modify the registered collection
		return clone(permissions);
	}
	
	private PermissionCollection clone(PermissionCollection permissions)
	{
		// The copy is left writable on purpose
		PermissionCollection newInstance = new Permissions();
		
		Enumeration<Permission> e = permissions.elements();
		
		while(e.hasMoreElements())
		{
			newInstance.add(e.nextElement());
		}
		
		return newInstance;
	}

	@Override
	public void refresh()
	{
		// Only the wrapped policy is refreshed; the registered entries stay as they are.
		_default.refresh();
	}

	public static Permissions getDefaultPermissions()
	{
		return _defaultPermissions;
	}

	private static class PolicyEntry
	{
		PermissionCollection _perms;
		CodeSource _source;

		PolicyEntry(CodeSource source, PermissionCollection perms)
		{
			_perms = perms;
			_source = source;
		}
	}

	static String[] _webapps = { "assessment", "blackboard", "login", "portal", "taglibs" };
}
