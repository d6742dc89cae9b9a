/*
 * Delivers notifications by email. postNotifications hands each DistributionMessage to
 * sendMessage. sendMessage resolves the subject and body variables, appends a footer linking to
 * the notification settings page, and sends one mail from the administrator account, with every
 * target user who has an email address added as BCC. isEnabled and isNotificationAvailable read
 * the admin-level and per-user email settings from the notification store.
 * getDistributorCharacteristics describes this channel under the key EM.
 */
package blackboard.platform.email;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.DistributionMessage;
import blackboard.platform.nautilus.internal.DistributionMessageFormatter;
import blackboard.platform.nautilus.internal.NotificationDistributionInfo;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.Resolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class EMailDistributorImpl implements Distributor
{

  public void postNotifications(List<DistributionMessage> notificationInfo)
      throws DistributionException
  {
    // Messages are sent one after another; a DistributionException from any message ends the loop,
    // so later messages in the list are not sent.
    for (DistributionMessage data : notificationInfo)
    {
      sendMessage(data.getInfo(), data.getMessage(), data.getTargetUsers());
    }
  }

  public boolean isEnabled()
  {
    // Reads the admin-level email setting; any mapped value other than NONE counts as enabled.
    NotificationGeneralSetting emailGeneralSetting = InternalNotificationStoreManagerFactory
        .getInstance().getGeneralSetting(
            NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
            NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null, null);
    NotificationGeneralSetting.EmailSettingValue emailSetting = NotificationGeneralSetting.EmailSettingValue
        .getSettingValueByMappingKey(emailGeneralSetting.getAttributeValue());
    return emailSetting != NotificationGeneralSetting.EmailSettingValue.NONE;
  }

  public String isEnabledForUser(Id userId)
  {
    // Returns null when email is enabled and an empty string otherwise; the user id is not
    // consulted.
    return isEnabled() ? null : "";
  }

  public boolean isNotificationAvailable(String sourceType, String eventType,
                                         Id userId,
                                         NotificationMethodSetting.ContextType contextType)
  {
    // load the user's global email setting
    NotificationGeneralSetting emailGeneralSetting = InternalNotificationStoreManagerFactory
        .getInstance().getGeneralSetting(
            NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
            NotificationGeneralSetting.GeneralSettingLevel.USER_CONTEXT_GLOBAL,
            userId, contextType);
    // with Daily Digest every notification is available
    boolean isDigest = false;
    // The null check guards an unset per-user value. When the value is DIGEST, every event is
    // reported available whatever the loop below finds.
    if (null != emailGeneralSetting.getAttributeValue()
        && emailGeneralSetting.getAttributeValue().equals(
            NotificationGeneralSetting.EmailSettingValue.DIGEST.getMappingKey()))
    {
      isDigest = true;
    }
    boolean isAvailable = true;
    // An event is unavailable when some NonEventMethodSetting matches both its source type and
    // event type, compared case-insensitively. For example, such a match with a non-digest setting
    // makes the method return false.
    for (NotificationMethodSetting.NonEventMethodSetting setting : NotificationMethodSetting.NonEventMethodSetting
        .values())
    {
      if (setting.getSourceType().equalsIgnoreCase(sourceType)
          && setting.getEventType().equalsIgnoreCase(eventType))
      {
        isAvailable = false;
        break;
      }
    }
    return isDigest || isAvailable;
  }

  public String getDestination(Id userId)
  {
    try
    {

      // Loads the user and returns its stored address; a persistence failure is logged and the
      // method falls through to return null.
      return UserDbLoader.Default.getInstance().loadById(userId)
          .getEmailAddress();
    }
    catch (PersistenceException pe)
    {
      LogServiceFactory
          .getInstance()
          .logError(
              "Error while generating user id from user id string to get Email distributor destination",
              pe);
    }
    return null;
  }

  /**
   * build an email from the notification and send to the user
   * 
   * @param notificationInfo
   * @param message
   * @param users
   * @throws DistributionException
   */
  public void sendMessage(final NotificationDistributionInfo notificationInfo,
                          final SimpleMessage message, final Set<Id> users) throws DistributionException
  {
    // The resolver comes from the notification info, so variables in the subject and body are
    // filled with that notification's values.
    final Resolver r = DistributionMessageFormatter
        .getResolver(notificationInfo);
    String subject = message.getSubject();
    // A null subject is left null and still passed to the mail and to the failure message below.
    if (null != subject)
    {
      subject = r.resolve(subject);
    }
    String body = message.getBody();
    // The footer is added only when a body exists; a null body stays null.
    if (null != body)
    {
      body = r.resolve(body);
      body = appendFooter(body);
    }

    // Any failure from here on, such as a user load or the send itself, is rethrown as a
    // DistributionException whose text carries the subject and course name.
    try
    {
      // check general setting to see if we allow sending email
      final NotificationGeneralSetting emailGeneralSetting = InternalNotificationStoreManagerFactory
          .getInstance().getGeneralSetting(
              NotificationGeneralSetting.AdminAttribute.EMAIL_SETTING,
              NotificationGeneralSetting.GeneralSettingLevel.ADMIN, null,
              null);

      // Mail goes out when users may change their own setting or the admin value is not NONE. Only
      // when both conditions fail is nothing sent, and no error is raised.
      if (emailGeneralSetting.getCanUserChange()
          || NotificationGeneralSetting.EmailSettingValue
              .getSettingValueByMappingKey(emailGeneralSetting
                  .getAttributeValue()) != NotificationGeneralSetting.EmailSettingValue.NONE)
      {
        UserDbLoader uLoader = UserDbLoader.Default.getInstance();
        // The sender is the account with user name administrator, loaded again on every call.
        User ownerUser = uLoader.loadByUserName("administrator");

        List<UserEmailView> receiverUsers = new ArrayList<UserEmailView>();
        for (Id id : users)
        {
          User user = uLoader.loadById(id);
          // Users with a null or empty address are skipped rather than failing the whole send. If
          // none remain, the mail is still built and sent with no BCC users.
          if (StringUtil.notEmpty(user.getEmailAddress()))
          {
            receiverUsers.add(new UserEmailView(user));
          }
        }
        BbMail eMail = BbMailManagerFactory.getInstance().createMessage();
        eMail.setFrom(ownerUser);
        // All receivers are added as BCC. The course name is set as the recipient alias, with
        // appending it to the subject turned off.
        eMail.addBccUsers(receiverUsers);
        eMail.setRecipientAlias(notificationInfo.getCourseName());
        eMail.setAppendAliasToSubject(false);
        eMail.setSubject(subject);
        eMail.doNotBccSender();
        eMail.setBody(body);

        eMail.send();
      }
    }
    catch (Exception e)
    {
      final BbResourceBundle bundle = BundleManagerFactory.getInstance()
          .getBundle("nautilus_messages");
      // The localized failure text is formatted with the resolved subject, which may be null, and
      // the course name.
      final String strMessage = bundle.getString(
          "nautilus.email.distributor.failed.to.send", subject,
          notificationInfo.getCourseName());
      throw new DistributionException(strMessage, e);
    }
  }

  @Override
  public DistributorCharacteristics getDistributorCharacteristics()
  {
    final BbResourceBundle bundle = BundleManagerFactory.getInstance()
        .getBundle("nautilus_messages");
    final HashMap<String, String> labels = new HashMap<String, String>();
    labels.put("distributorName",
        bundle.getString("nautilus.email.distributor.name"));
    labels.put(
        "distributorDestinationLabel",
        bundle.getString("nautilus.email.distributor.destinationLabel"));
    // Registers under the EM key, with every admin setting marked available and localized labels
    // for the distributor name and destination.
    return new DistributorCharacteristics(EMAIL_DISTRIBUTOR_KEY,
        "nautilus.settings.method.email", false, 1,
        getAdminSettingAvailablityMap(), labels);
  }

  /**
   * append the link info to notification setting page
   * to the message
   * 
   * @param message
   * @return the appended message
   */
  private String appendFooter(final String message)
  {
    // The footer link is a full URL on the configured web server host. It opens the portal
    // frameset with the notification settings action passed as its encoded url parameter, so the
    // link works from an email client.
    final String host = ConfigurationServiceFactory.getInstance()
        .getBbProperties().getProperty("bbconfig.webserver.fullhostname");
    final String notificationSetting = UrlUtil
        .calculateFullUrl(
            "/webapps/portal/frameset.jsp?tab_tab_group_id=noActiveTabGroup&url="
                + UrlUtil
                    .encodeUrl("/webapps/blackboard/execute/nautilus/notificationSettingsCaret?action=display"),
            host);
    final BbResourceBundle bundle = BundleManagerFactory.getInstance()
        .getBundle("nautilus_messages");
    // The footer is HTML: a line break, a horizontal rule, the localized footer text, and a link
    // labelled with the localized settings title.
    return message + "<br/> <hr/>" + bundle.getString(EMAIL_FOOTER) + " <a href=\""
        + notificationSetting + "\">"
        + bundle.getString(EMAIL_NOTIFICATION_SETTINGS) + "</a>";
  }

  private static HashMap<String, Boolean> getAdminSettingAvailablityMap()
  {
    final HashMap<String, Boolean> adminSettingMap = new HashMap<String, Boolean>();
    // Maps each AdminSetting's sName to true.
    for (final DistributorCharacteristics.AdminSetting adminSetting : DistributorCharacteristics.AdminSetting
        .values())
    {
      adminSettingMap.put(adminSetting.sName(), true);
    }
    return adminSettingMap;
  }

  public static final String EMAIL_DISTRIBUTOR_KEY = "EM";

  private static final String EMAIL_FOOTER = "email.footer";

  private static final String EMAIL_NOTIFICATION_SETTINGS = "email.notification.settings";
}
