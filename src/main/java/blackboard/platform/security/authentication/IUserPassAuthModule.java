package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;

/**
 * Authentication modules which support user name/password
 * implement this interface.  The method returns the user
 * object that is authenticated.
 */
public interface IUserPassAuthModule
{
   /**
    * Given a username and password, return the user object.
    *
    * @param userName name of the user
    * @param password password for the user
    * @return user object for the authenticated user
    * @throws PersistenceException
    * @throws BbAuthenticationFailedException
    * @throws BbSecurityException
    */
   public User getUserFromUsernamePassword(String userName, String password) throws PersistenceException, BbAuthenticationFailedException, BbSecurityException;

}
