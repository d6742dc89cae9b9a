package blackboard.data.gradebook.impl;

/**
 * Base of the grade kinds: wraps the grade it was made from.
 */
public abstract class GenericGrade implements Grade
{
  /**
   * Final and set only in the constructor; subclasses read it but cannot replace it.
   */
  protected final Grade _grade;

  public GenericGrade(Grade grade)
  {
    _grade = grade;
  }
}
