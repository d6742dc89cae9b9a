package blackboard.util;

import java.util.UUID;

/**
 * Random unique identifiers.
 */
public class UuidFactory
{
  private UuidFactory()
  {
  }

  /**
   * @return a random UUID as 32 hex digits
   */
  public static String createUuid()
  {
    // Dropping the four hyphens of the 36-character form leaves 32 hex digits.
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * @return a random UUID in its 8-4-4-4-12 form
   */
  public static String createFormattedUuid()
  {
    return UUID.randomUUID().toString();
  }
}
