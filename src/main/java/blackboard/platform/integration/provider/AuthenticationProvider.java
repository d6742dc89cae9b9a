package blackboard.platform.integration.provider;

import blackboard.persist.Id;
import blackboard.platform.integration.PasswordChangeForcedException;
import blackboard.platform.integration.PasswordChangeRequiredException;

import java.util.Set;

import javax.servlet.http.Cookie;

/// <summary>
/// Exposes operations that are related to user authentication management.
/// </summary>
public interface AuthenticationProvider extends IntegrationProvider
{
  /// <summary>
  /// <p>Validates the login and password combination for a user. This means that the AuthenticationProvider
  /// is expected to validate the credentials against some Authentication mechanism, typically Directory Server.
  /// </p>
  /// Alternatively this method can 'log-in' the user against the LMS application.
  /// <p>
  /// <remarks>
  /// Since this method is called during log-in (a time sensitive operation), any control that is placed around if the call should be made or not should be <em>fast</em>. This means controlling the execution of this method outside in the blackboard application (e.g. mapping of user names) is less optimal than controlling which users the module will authenticate via the returned value.
  /// </remarks>
  /// </p>
  /// <param name="providerId">The provider Id that this request is targetted at.</param>
  /// <param name="password">The users password.</param>
  /// <returns>True of the user was authenticated.  False otherwise</returns>
  /// <exception cref="PasswordChangeRequiredException">Thrown if the user was logged in successfully but the users password should be changed the next time they log in.</exception>
  /// <exception cref="PasswordChangeForcedException">Thrown if the user was logged in successfully but the users password should be changed the next time they log in and then when changed, the user should be redirected to the URL provided by <see cref="NavigationProvider.getUserForcedChangePassword"/>.</exception>
  boolean login(Id providerId, 
                String password) 
                throws PasswordChangeRequiredException, 
                       PasswordChangeForcedException;

  /// <summary>
  /// Logs the provided user out of the LMS system. If the login provider supports single sign on, then 
  /// this should log out a provided user for all systems hosted by the login provider or email system.
  /// </summary>
  /// <param name="providerId">The provider</param>
  void logout(Id providerId);


  /// <summary>
  /// <p>Retrieves a set of cookies for the provided parameters. For provider configurations where
  /// we know the user has to be logged in to be calling this method, that user will be the LMS
  /// user for which we are integrated (ie, their cookie) not the user passed in for loginId.</p>
  /// <p>Will return null if there are no cookies for the provided Id.</p>
  /// </summary>
  /// <param name="providerId">The provider</param>
  /// <returns>Cookies or null if there are no cookies.</returns>
  @Deprecated
  Set<Cookie> getCookies(Id providerId);

  /// <summary>
  /// Gets a set of cookies for the provided parameters. For provider configurations where
  /// we know the user has to be logged in to be calling this method, that user will be the LMS
  /// user for which we are integrated (ie, their cookie) not the user passed in for loginId.
  /// </summary>
  /// <param name="providerId"></param>
  /// <param name="currentUrl">The URL being accessed. While care should be taken, this method can set
  /// cookies in the domain/paths provided by the given URL only.</param>
  Set<Cookie> getCookies(Id providerId, 
                         String currentUrl);

    

  /// <summary>
  /// Sets the relevant cookies for the provided token on the web response. SetCookies will ensure that
  /// the provider can control the domain and path for the cookie.
  /// </summary>
  /// <param name="providerId"></param>
  /// <param name="cookies">The cookies to place on the web response.</param>
  void setCookies(Id providerId, 
                  Set<Cookie> cookies);

  /// <summary>
  /// This operation is called by the Content System integration layer to verify if a user is still
  /// logged into the system. The test should broadly answer the question, is the user still on a valid
  /// session.
  /// </summary>
  /// <param name="loginIds"></param>
  /// <returns></returns>
  Set<Id> checkActivity(Set<Id> loginIds);

  /// <summary>
  /// Remove any locally cached credentials. Called when one or more user credentials have changed. If
  /// the loginId is null then this call should flush all the credentials.
  /// </summary>
  /// <param name="loginId">The provider for which the cached data is to be flushed.</param>
  void flushCachedCredentials(Id loginId);

  /// <summary>
  /// We control cookie name and value ourselves but not the domain or path. This method allows the caller to
  /// determine the correct shared domain between this URL and the provider. if null, then it is not shared. If the
  /// domain is a host name, then we do no adjustments. If the name is a domain name we will assume a prefix of ".".
  /// </summary>
  /// <param name="providerId">The provider get the shared domain cookie for.</param>
  /// <returns>The name of the cookie domain to use to set the cookie at. If it is not shared in some way, then return null.</returns>
  String getSharedCookieDomain(Id providerId);
}
