/*
 * Clears the gateway sync settings and checks that none remain. It then saves a complete set and
 * reads it back. Finally it asks for a full synchronization, expecting a refusal whose cause is an
 * SmsInitializeSendException keyed NoSmsProviderIntegrated, and clears the settings again.
 */
package blackboard.platform.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.platform.PlatformTestSupport;

/**
 * The messaging gateway's user sync: its settings kept in the system registry (five keys, all or
 * nothing), and the full sync refusing before anything is posted while the gateway's web service
 * client is not registered.
 */
public class ConnectSynchronizationTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void settingsKeptAndSyncRefusedWithoutGateway() throws Exception
  {
    ConnectSynchronizationManager sync = ConnectSynchronizationManagerFactory.getInstance();
    // Deleting first lets the assertNull hold whatever an earlier run stored.
    sync.deleteSynchronizationData();
    assertNull(sync.getSynchronizationData());

    ConnectSynchronizationData data = new ConnectSynchronizationData();
    data.setConnectUserName("school");
    data.setConnectUserPassword("secret");
    data.setInstitutionSisCode("SIS1");
    data.setSmsPhoneField("MobilePhone");
    data.setT2vPhoneField("HomePhone1");
    data.setLastSynchronzationDate(Calendar.getInstance());
    sync.saveSynchronizationData(data);
    ConnectSynchronizationData stored = sync.getSynchronizationData();
    assertEquals("school", stored.getConnectUserName());
    assertEquals("MobilePhone", stored.getSmsPhoneField());
    // A password was set before saving, yet the settings read back hold none.
    assertNull("the password is not stored", stored.getConnectUserPassword());

    try
    {
      // The refusal arrives as an SmsRuntimeException. Its cause is cast to
      // SmsInitializeSendException to read the error key.
      sync.performFullSynchronization(data);
      fail("synchronized without a gateway");
    }
    catch (SmsRuntimeException expected)
    {
      assertEquals(SmsInitializeSendException.ErrorKey.NoSmsProviderIntegrated,
          ((SmsInitializeSendException) expected.getCause()).getErrorKey());
    }
    // Removes the saved settings so the registry is back in its starting state.
    sync.deleteSynchronizationData();
  }
}
