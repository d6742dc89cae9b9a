package blackboard.platform.integration.service.impl;

import blackboard.platform.integration.exchange.UserPasswordXO;

/**
 * Turns a transferred password into its stored string by type. MD5 values are upper-cased, DES and
 * SSHA values gain a type prefix, and any other type yields a fixed marker without the password.
 */
public class UserPasswordHelper {

    public static String convertUserPassword(UserPasswordXO userPassword)
    {
        switch(userPassword.getType())
        {
            case MD5:
                return userPassword.getPassword().toUpperCase();
            case DES:
                return "{des}" + userPassword.getPassword();
            case SSHA:
                return "{SSHA}" + userPassword.getPassword();
            default:
                return "{empty}";
        }
    }

}
