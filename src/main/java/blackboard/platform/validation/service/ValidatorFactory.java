package blackboard.platform.validation.service;

import blackboard.platform.validation.ConstraintViolationListener;
import blackboard.platform.validation.NullViolationListener;

/**
 * Hands out validators of the constraint annotations.
 */
public class ValidatorFactory
{
  /**
   * Static access only.
   */
  private ValidatorFactory()
  {
  }

  /**
   * @return a validator that only returns the violations
   */
  public static Validator getInstance()
  {
    return getInstance(new NullViolationListener());
  }

  /**
   * @return a validator that also hands each violation to the listener
   */
  public static Validator getInstance(ConstraintViolationListener listener)
  {
    // A new validator on every call, so listeners are never shared between callers.
    return new Validator(listener);
  }
}
