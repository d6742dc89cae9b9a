package blackboard.platform.email;

import blackboard.base.GenericFieldComparator;
import blackboard.persist.Id;
import blackboard.persist.user.UserEmailView;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * This class manages the recipient users and email addresses for sending
 * email.
 *
 */
public class RecipientManager
{
  /**
   * All four maps are keyed by the address string, so a later entry with the same address replaces
   * an earlier one. The two user maps always share keys, and a given user sits in either
   * _usersValid or _usersFailed.
   */
  private final Map<String,InternetAddress> _usersInternetAddressValid = new HashMap<String,InternetAddress>();
  private final Map<String,UserEmailView> _usersValid = new HashMap<String,UserEmailView>();
  private final Map<Id,UserEmailView> _usersFailed = new HashMap<Id,UserEmailView>();
  private final Map<String,InternetAddress> _emailsInternetAddressValid = new HashMap<String,InternetAddress>();
  private final List<String> _emailsFailed = new ArrayList<String>();


  /**
   * Prevents direct instantiation.
   */
  protected RecipientManager()
  {
  }

  /**
   * Add the user to the recipient list based on their email address.
   * @param user the user to add; ignored if <code>null</code>.
   */
  private void addUser(UserEmailView user)
  {
    if (user == null)
      return;

    String email = user.getEmailAddress();
    if (StringUtil.notEmpty(email))
    {
      try
      {
        // AddressUtil decides validity. An AddressException sends the user to the failed map,
        // keyed by id rather than address.
        InternetAddress ia = AddressUtil.getValidAddress(user);
        // Both user maps are written under the same key so that markInternetAddressFailed can
        // remove the user from both.
        _usersInternetAddressValid.put(email, ia);
        _usersValid.put(email, user);
      }
      catch (AddressException e)
      {
        // The hidden assumption is that we will never get the same user
        // twice.
        _usersFailed.put(user.getId(), user);
      }
    }
    else
      _usersFailed.put(user.getId(), user);
  }

  /**
   * Add a list of users to the recipient group.
   * @param users the users to add.
   */
  protected void addUsers(List<UserEmailView> users)
  {
    Iterator<UserEmailView> it = users.iterator();
    while (it.hasNext())
    {
      UserEmailView user = it.next();
      addUser(user);
    }
  }

  /**
   * Replace the manually entered email addresses of the recipient group with
   * the given one.
   * @param email A single email address.
   */
  protected void setEmail(String email)
  {
    // Clearing first makes this a replacement of the manual entries only; users already added are
    // kept.
    _emailsInternetAddressValid.clear();
    _emailsFailed.clear();

    addEmail(email);
  }

  /**
   * Set the list of email addresses for the recipient group using a List.
   * @param emails List of email addresses.
   */
  protected void setEmails(List<String> emails)
  {
    _emailsInternetAddressValid.clear();
    _emailsFailed.clear();

    addEmails(emails);
  }

  /**
   * Add an email address to the recipient group.
   * @param email A single email address.
   */
  protected void addEmail(String email)
  {
    // Null or empty entries are dropped silently and are not recorded as failed.
    if (StringUtil.isEmpty(email))
      return;

    try
    {
      InternetAddress ia = AddressUtil.getValidAddress(email);
      _emailsInternetAddressValid.put(email, ia);
    }
    catch (AddressException e)
    {
      // The hidden assumption is that we will never get the same email
      // address twice.
      _emailsFailed.add(email);
    }
  }

  /**
   * Add a list of email addresses to the recipient group manual entry.
   * @param emails List of email addresses.
   */
  protected void addEmails(List<String> emails)
  {
    Iterator<String> it = emails.iterator();
    while (it.hasNext())
    {
      String email = it.next();
      addEmail(email);
    }
  }

  /**
   * Get a list of the valid UserEmailView objects.
   * @return List of UserEmailView recipients.
   */
  protected List<UserEmailView> getValidUsers()
  {
    // Returns a copy whose order follows the HashMap, not the order in which users were added.
    return new ArrayList<UserEmailView>(_usersValid.values());
  }

  /**
   * Get a list of all of the valid InternetAddress objects.
   * @return valid addresses sorted by address.
   */
  protected List<InternetAddress> getValidAddresses()
  {
    // A user and a manual entry with the same address each contribute an InternetAddress, so both
    // appear.
    List<InternetAddress> list = new ArrayList<InternetAddress>(_usersInternetAddressValid.values());
    list.addAll(_emailsInternetAddressValid.values());

    GenericFieldComparator<InternetAddress> gc = new GenericFieldComparator<InternetAddress>("getAddress", InternetAddress.class);
    Collections.sort(list, gc);

    return list;
  }

  /**
   * Get a list of only the valid email addresses from manual email entry.
   * @return sorted list of valid manually entered email addresses.
   */
  protected List<String> getValidManualEmails()
  {
    List<String> emails = new ArrayList<String>(_emailsInternetAddressValid.keySet());

    GenericFieldComparator<String> gc = new GenericFieldComparator<String>("toString", String.class);
    Collections.sort(emails, gc);

    return emails;
  }

  /**
   * Get a list of the UserEmailView objects that were not valid users.
   * @return List of UserEmailView recipients.
   */
  protected List<UserEmailView> getFailedUsers()
  {
    return new ArrayList<UserEmailView>(_usersFailed.values());
  }

  /**
   * Get the email addresses that were entered on the recipients page as free
   * form entry that are not valid email addresses.
   * @return List of email addresses.
   */
  protected List<String> getFailedEmails()
  {
    // Returns the live list, so callers see later additions from setEmails or
    // markInternetAddressFailed.
    return _emailsFailed;
  }

  /**
   * There was a send failure with the InternetAddress - mark it so we avoid
   * it in the future.
   * @param internetAddress the address that failed.
   */
  protected void markInternetAddressFailed(InternetAddress internetAddress)
  {
    // Relies on InternetAddress.equals. An address that is not currently valid is ignored, so
    // repeated calls do nothing.
    if (!getValidAddresses().contains(internetAddress))
      return;

    // Manual entries are checked first. An address held both manually and by a user only leaves
    // the manual map.
    String email = internetAddress.getAddress();

    // The assumption is that the UserEmailView.getEmailAddress() and the
    // InternetAddress.getAddress() will return the same thing and are
    // therefore interchangeable - however, that assumption seems to be
    // invalid / multiple email addresses of the same users might be put into
    // a List to be sent to.
    if (_emailsInternetAddressValid.containsKey(email))
    {
      _emailsFailed.add(email);
      _emailsInternetAddressValid.remove(email);
    }
    else
    {
      // Otherwise the address is taken to be a user's. The user moves to the failed map by id and
      // leaves both valid maps.
      UserEmailView user = _usersValid.get(email);

      _usersFailed.put(user.getId(), user);
      _usersValid.remove(user.getEmailAddress());
      _usersInternetAddressValid.remove(user.getEmailAddress());
    }
  }

}
