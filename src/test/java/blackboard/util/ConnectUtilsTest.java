/*
 * Sends one text message through SmsManager and checks the HTTP request that reaches a local web
 * server. Each test registers a web-service client and a proxy tool for the vendor Blackboard and
 * the tool Connect Message Gateway, with that server as the base URL. It also saves sync settings
 * that name the SMS phone field and makes sure a user with a mobile number exists. Setup and
 * teardown both remove any client of that name. Teardown also deletes the sync settings and stops
 * the server, so each test starts without a gateway.
 */
package blackboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.PlatformTestSupport;
import blackboard.platform.proxytool.ProxyToolInstaller;
import blackboard.platform.telephony.ConnectSynchronizationData;
import blackboard.platform.telephony.ConnectSynchronizationManagerFactory;
import blackboard.platform.telephony.SmsManager;
import blackboard.platform.telephony.SmsManagerFactory;
import blackboard.platform.ws.WebserviceConfiguration;
import blackboard.platform.ws.WsClient;
import blackboard.platform.ws.WsServiceManagerFactory;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import web.WebServerStub;

/**
 * The messaging gateway found by ConnectUtils (its web-service client and proxy tool,
 * registered here with a base URL on this machine), its service path from connect-config.properties
 * and the recipient's number from the user column the sync settings name; a text message is POSTed
 * there. The gateway is a stand-in.
 */
public class ConnectUtilsTest
{
  /**
   * Started in start() and stopped in stop(), once for each test.
   */
  private WebServerStub _server;

  @Before
  public void start() throws Exception
  {
    PlatformTestSupport.start();
    _server = WebServerStub.start();
    // Removes any client of this name before the test, so the addClient call below is the only
    // registration.
    removeGateway();
  }

  @After
  public void stop() throws Exception
  {
    removeGateway();
    ConnectSynchronizationManagerFactory.getInstance().deleteSynchronizationData();
    _server.stop();
  }

  private static void removeGateway() throws Exception
  {
    // Looked up by the same vendor and tool pair that the profile and addClient use.
    WsClient old = WebserviceConfiguration.getClientByName("Blackboard", "Connect Message Gateway");
    if (old != null)
    {
      // deleteClient takes the client id in its external string form.
      WsServiceManagerFactory.getInstance().deleteClient(old.getId().toExternalString());
    }
  }

  @Test
  public void textMessageIsPostedToGateway() throws Exception
  {
    // The profile's http base URL is the local server's URL. Its vendor and tool codes match the
    // names used for the lookup in removeGateway.
    String profile = "<?xml version=\"1.0\"?><tool-profile><vendor><code>Blackboard</code></vendor>"
        + "<tool-info><code>Connect Message Gateway</code><version>1</version></tool-info>"
        + "<tool-instance><base-urls><base-url type=\"http\">" + _server.getUrl() + "</base-url></base-urls>"
        + "</tool-instance></tool-profile>";
    WsServiceManagerFactory.getInstance().addClient("Blackboard", "Connect Message Gateway", "secret", profile, false);
    // The same profile is also parsed and installed as a proxy tool.
    ProxyToolInstaller.getInstance().installTool(ProxyToolInstaller.getInstance().parseDescription(profile));

    ConnectSynchronizationData data = new ConnectSynchronizationData();
    data.setConnectUserName("school");
    data.setConnectUserPassword("secret");
    data.setInstitutionSisCode("SIS1");
    // MobilePhone names the user field read for SMS numbers. The user below stores 5550123 there,
    // and the assertions expect that number as to= in the request.
    data.setSmsPhoneField("MobilePhone");
    data.setT2vPhoneField("HomePhone1");
    data.setLastSynchronzationDate(Calendar.getInstance());
    ConnectSynchronizationManagerFactory.getInstance().saveSynchronizationData(data);

    User user;
    try
    {
      // A user with this name is reused if one exists. Otherwise a new one is created with mobile
      // number 5550123.
      user = UserDbLoader.Default.getInstance().loadByUserName("p1-sms-user");
    }
    catch (KeyNotFoundException e)
    {
      user = new User();
      user.setUserName("p1-sms-user");
      user.setGivenName("Sam");
      user.setFamilyName("Texter");
      user.setMobilePhone("5550123");
      UserDbPersister.Default.getInstance().persist(user);
    }

    // /sam is the path on which the assertions expect the POST, and the server answers OK there.
    _server.answer("/sam", "OK");
    SmsManagerFactory.getInstance().sendTextMessages(
        Collections.singletonList(new SmsManager.Message("hello", Collections.<Id> singleton(user.getId()))), new Date());

    // Takes the last request the server received, so any earlier requests don't affect the checks.
    WebServerStub.Request sent = _server.getReceived().get(_server.getReceived().size() - 1);
    assertEquals("POST", sent.method);
    assertEquals("/sam", sent.path);
    // The form body must carry the number, the text and the institution SIS code. The body itself
    // is the failure message.
    assertTrue(sent.body, sent.body.contains("to=5550123") && sent.body.contains("body=hello")
                          && sent.body.contains("institution=SIS1"));
  }
}
