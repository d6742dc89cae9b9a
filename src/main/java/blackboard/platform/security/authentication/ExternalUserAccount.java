package blackboard.platform.security.authentication;

import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.UserRegistryEntryDbLoader;
import blackboard.persist.user.UserDbLoader;

import java.util.List;

/**
 * An account named by a front web server (REMOTE_USER) and the platform's user it stands for: the user that
 * has been associated with it (a user registry entry holding the remote name), else the user of that name.
 */
public class ExternalUserAccount
{
  static final String REGISTRY_KEY = "external_auth_remote_user";

  private final String _remoteUser;

  private final String _userName;

  public ExternalUserAccount(String remoteUser)
  {
    this(remoteUser, null);
  }

  public ExternalUserAccount(String remoteUser, String userName)
  {
    _remoteUser = remoteUser;
    _userName = userName;
  }

  /**
   * The user this account stands for, or null.
   */
  public User getAssociatedBbUser() throws PersistenceException
  {
    // A recorded association takes precedence over a same-named user. If several entries hold this
    // remote name, only the first is used.
    List<UserRegistryEntry> entries = UserRegistryEntryDbLoader.Default.getInstance().loadByKeyAndValue(REGISTRY_KEY,
                                                                                                      _remoteUser);
    UserDbLoader loader = UserDbLoader.Default.getInstance();
    if (!entries.isEmpty())
    {
      return loader.loadById(entries.get(0).getUserId());
    }
    try
    {
      // The fallback lowercases the remote name, so "JSmith" finds user "jsmith". No such user
      // gives null rather than an exception.
      return loader.loadByUserName(_remoteUser.toLowerCase());
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Record that the remote account stands for the user named when this was made.
   */
  public void associateWithBbUser() throws Exception
  {
    User user = UserDbLoader.Default.getInstance().loadByUserName(_userName);
    UserRegistryDbUtil.insertUserRegistryEntry(user.getId(), REGISTRY_KEY, _remoteUser);
  }
}
