/*
 * Declares logging of plain messages and of errors paired with exceptions.
 */
package blackboard.util;

public interface ILogger
{
    public void logMsg (String message);
    public void logErr (String message, Exception e);
}
