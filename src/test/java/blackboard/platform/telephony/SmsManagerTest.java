/*
 * Checks that both provider flags are false. It then checks that sendTextMessages throws
 * SmsInitializeSendException itself with key NoSmsProviderIntegrated, unwrapped, unlike the full
 * synchronization, which wraps it.
 */
package blackboard.platform.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

import blackboard.persist.Id;
import blackboard.platform.PlatformTestSupport;

/**
 * Without the messaging gateway's web service client registered, the SMS sender reports the
 * provider as not integrated and refuses to send.
 */
public class SmsManagerTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void refusesWithoutGateway() throws Exception
  {
    SmsManager sms = SmsManagerFactory.getInstance();
    assertFalse(sms.isSmsProviderIntegrated());
    assertFalse(sms.isSmsProviderAvailable());
    try
    {
      // One message with text and an empty recipient set.
      sms.sendTextMessages(Collections.singletonList(new SmsManager.Message("hi", new HashSet<Id>())), new Date());
      fail("sent without a gateway");
    }
    catch (SmsInitializeSendException expected)
    {
      assertEquals(SmsInitializeSendException.ErrorKey.NoSmsProviderIntegrated, expected.getErrorKey());
    }
  }
}
