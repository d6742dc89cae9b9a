/*
 * A checked exception that carries only a message string.
 */
package blackboard.data.course;

public class GroupsMismatchException extends Exception
{
  private static final long serialVersionUID = 1L;

  public GroupsMismatchException(String msg)
  {
    super(msg);
  }
}
