/*
 * Validates a User under its class name, expecting a named user to pass and one with an empty user
 * name to raise ValidationException.
 */
package blackboard.platform.datavalidation;

import static org.junit.Assert.fail;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.platform.PlatformTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of config/bb-datavalidation.xml.
 */
public class DataValidationServiceTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    PlatformTestSupport.start();
  }

  @Test
  public void requiredRuleRefusesAUserWithoutUserName() throws Exception
  {
    DataValidationService service = DataValidationServiceFactory.getInstance();
    User user = new User();
    user.setUserName("jdoe");
    // No exception is expected here; any thrown one fails the test.
    service.validate(user, "blackboard.data.user.User");

    // An empty string, not null, is what the required rule must catch.
    user.setUserName("");
    try
    {
      service.validate(user, "blackboard.data.user.User");
      fail("a user without user name must be refused");
    }
    catch (ValidationException expected)
    {
    }
  }
}
