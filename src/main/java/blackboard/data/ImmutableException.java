/*
 * Unchecked exception with a fixed message; the string constructor adds its detail in square
 * brackets before the final period.
 */
package blackboard.data;

public class ImmutableException extends RuntimeException
{
  private static String EXCEP_STR = "An immutable object can not be modified";

  public ImmutableException()
  {
    super(EXCEP_STR + ".");
  }

  public ImmutableException(String str)
  {
    super(EXCEP_STR + " [" + str + "].");
  }

}
