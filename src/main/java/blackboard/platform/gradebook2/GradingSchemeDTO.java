/*
 * Declares an empty class with no fields, methods or behavior.
 */
package blackboard.platform.gradebook2;

public class GradingSchemeDTO
{
}
