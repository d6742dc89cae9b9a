/*
 * Immutable pair of a password and its Type. UNSET_PASSWORD is a shared constant of type Unset,
 * used when no real password is given.
 */
package blackboard.platform.integration.exchange;

public class UserPasswordXO {

    public static enum Type {
        MD5,
        DES,
        SSHA,
        Unset
    };
    public static final UserPasswordXO UNSET_PASSWORD = new UserPasswordXO("", Type.Unset);

    private final String _password;
    private final Type _type;

    public UserPasswordXO(String password, Type type) {
        _password = password;
        _type = type;
    }

    public String getPassword() {
        return _password;
    }

    public Type getType() {
        return _type;
    }

}
