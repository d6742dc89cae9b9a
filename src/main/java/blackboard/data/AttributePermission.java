package blackboard.data;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * This class extends the BasicPermission class to allow for Get/Set declarations on Blackboard Data Attributes
 */
public class AttributePermission extends BasicPermission
{
    private String _actions;

    private static final int NONE  = 0x00;
    private static final int GET   = 0x01;  // Get (GET) access to Permission's attribute name
    private static final int SET   = 0x02;  // Set (SET) access to Permission's attribute name

    private int _perm;

    public AttributePermission(String name, String actions)
    {
        // The name is lower-cased, so "User.Password" and "user.password" name the same
        // permission.
        super(name.toLowerCase(), actions);

        _actions = actions;
        normalizeActions() ;
    }

    public boolean implies(Permission p)
    {
        if ( !(p instanceof AttributePermission) )
            return false;

        AttributePermission temp = (AttributePermission) p;
        // True when the names match and every requested action bit is held. "get" (0x01)
        // against "set" (0x02) gives false. "get,set" implies "get", but "get" does not imply
        // "get,set".
        return( super.implies(p) && temp._perm != NONE && (_perm & temp._perm) == temp._perm );
    }

    public String getActions()
    {
        return _actions;
    }

    private void normalizeActions()
    {
        StringBuilder result = new StringBuilder();
        _perm = NONE;

        // A null or empty action string leaves _perm at NONE, so this permission implies nothing.
        if ( _actions == null )
            return;
        else if ( _actions.length() == 0 )
            return;
        else
        {
            // Matching is a case-insensitive substring test, so any action text containing "get"
            // grants GET. The stored actions are always in the order "get,set", whatever the input
            // order.
            if ( _actions.toLowerCase().indexOf("get") != -1 )
            {
                result.append("get");
                _perm |= GET;
            }

            if ( _actions.toLowerCase().indexOf("set") != -1 )
            {
                if ( result.length() > 0 )
                    result.append(",");

                result.append("set");
                _perm |= SET;
            }

            _actions = result.toString();
        }
    }

    public static void main(String[] args)
    {
        AttributePermission userPasswordGet = new AttributePermission("user.password", "get");
        AttributePermission userPasswordSet = new AttributePermission("user.password", "set");

        System.out.println("userPasswordGet: " + userPasswordGet.getName() + ", " + userPasswordGet.getActions());
        System.out.println("userPasswordSet: " + userPasswordSet.getName() + ", " + userPasswordSet.getActions());
        System.out.println("userPasswordSet().implies( userPasswordGet ): " + String.valueOf(userPasswordSet.implies(userPasswordGet)));
        System.out.println("userPasswordGet().implies( userPasswordSet ): " + String.valueOf(userPasswordGet.implies(userPasswordSet)));
    }
}
