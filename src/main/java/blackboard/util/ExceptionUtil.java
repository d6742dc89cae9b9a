package blackboard.util;

import blackboard.base.NestedException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.sql.SQLException;

/**
 * This class contains utility functions that assist in 
 * working with exceptions.
 *
 */
public class ExceptionUtil
{
    /**
     * This function returns the given stack trace as a string.
     * 
     * @param t  Throwable
     * @return   String Stack trace for the given throwable as a string.
     */
    public static final String getStackTrace(Throwable t)
    {
        StringWriter sw = null;
        PrintWriter pw = null;

        String strTrace = "";
        
        try
        {    
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            t.printStackTrace(pw);
            
            strTrace = sw.toString();
        }
        finally
        {
            if (null != pw)
            {
                // Closing the PrintWriter also closes the StringWriter it wraps. The text was
                // already captured above.
                pw.close();
            }

            if (null != sw)
            {
                try
                {
                    sw.close();
                }
                catch (Exception exc)
                {}
            }
        }

        return strTrace;
    }

    /**
     * This function returns the root cause for the given throwable.
     * 
     * @param throwable Throwable
     * @return          Throwable.  The Throwable object that is the 
     *                  root cause of the given throwable.
     */
    public static final Throwable getRootCause(Throwable throwable)
    {
        // The cast picks the Class overload. A bare null would match both the Class and String
        // overloads and not compile.
        return getRootCause(throwable, (Class)null);
    }

    /**
     * This function returns the root cause for the given throwable.
     * <br>
     * If the given exception class isn't <code>null</code> and exists in 
     * the stack trace, the <i>first</i> object of that class is the 
     * root cause even if the stack trace exists deeper.
     * 
     * @param throwable      Throwable
     * @param exceptionClass Class The exception class to use to stop the search for 
     *                       the root cause.
     * @return               Throwable.  The Throwable object that is the 
     *                       root cause of the given throwable.
     */
    public static final Throwable getRootCause(
        Throwable throwable,
        Class<? extends Throwable> exceptionClass)
    {
        if (throwable == null)
            return null;
            
        Throwable cause = throwable;
        
        // The walk ends at the first throwable with no cause, and that deepest one is returned. A
        // throwable without a cause is returned as is.
        while (cause.getCause() != null)
        {
            // Matching uses exact class equality, so a subclass of exceptionClass does not stop
            // the search. The check runs only on links that still have a cause, but a match at the
            // bottom is returned anyway as the root.
            if ((exceptionClass != null) && (cause.getClass().equals(exceptionClass)))
            {
                return cause;
            }
            
            cause = cause.getCause();
        }

        return cause;
    }
    
    /**
     * This function returns the root cause for the given throwable.
     * <br>
     * For use with nested exception interfaces.  For example, it can be used to 
     * do:
     * <code>
     *  Throwable rootCause = (Throwable)ExceptionUtil.getRootCause(ex, "getNestedException");
     * </code>
     * With ErrorHandlerExceptions to find the actual database error.
     * 
     * @param throwable    Throwable
     * @param methodName   String The name of the method to call on the exception.  
     *                     This must be a Throwable object
     * @return             Throwable.  The Throwable object that is the 
     *                     root cause of the given throwable.
     * @throws RuntimeException
     */
    public static final Throwable getRootCause(Throwable throwable, String methodName) throws RuntimeException
    {
        // Every failure is wrapped in RuntimeException. This covers a null throwable, an
        // inaccessible method, a method that throws, and a result that is not a Throwable.
        try
        {
            Object object = null;
            
            Throwable cause = throwable;
            
            while (true)
            {
                object = null;
                
                try
                {                 
                    // Only public no-argument methods are found, including inherited ones. If the
                    // current throwable lacks the method, the walk stops and returns it.
                    Method method = cause.getClass().getMethod(methodName, (Class[])null);
    
                    object = method.invoke((Object)cause);
                }
                catch (NoSuchMethodException nsme)
                {
                    break;
                }
    
                // A null result also ends the walk, so the last non-null throwable is the root.
                if (object == null)
                    break;
    
                cause = (Throwable)object;
            }
    
            return cause;
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * This function checks if the given throwable contains a SQLException 
     * that resulted from a broken SQL constraint.
     * 
     * @param t        Throwable
     * @param strName  String name of the constraint to check
     * @return         boolean <code>true</code> if the given throwable 
     *                 contains a SQLException from a broken SQL 
     *                 constraint.  <code>false</code> otherwise.
     */
    public static final boolean isSqlConstraintViolation(Throwable t, String strName)
    {
        Throwable tmp = t;
        // Matching is a case-insensitive substring search of the SQLException message for the
        // constraint name.
        String searchStr = strName.toLowerCase();

        while (tmp != null)
        {
            // Only the first SQLException found decides the answer. Any SQLException nested deeper
            // is never examined.
            if (tmp instanceof SQLException)
            {
                return tmp.getMessage().toLowerCase().indexOf(searchStr) != -1;
            }
            else if (tmp instanceof NestedException)
            {
                tmp = ((NestedException)tmp).getNestedException();
            }
            else
            {
                tmp = tmp.getCause();
            }
        }

        return false;
    }


    /**
     * This function checks if the given throwable contains any SQLException 
     * that resulted from a broken SQL constraint.
     * 
     * @param t           Throwable
     * @param strNameArray Array of Strings of the 
     *                     SQL constraints to check.
     * @return            <code>true</code> if the given throwable 
     *                    contains a SQLException from any broken SQL 
     *                    constraint.  <code>false</code> otherwise.
     */
    public static final boolean isSqlConstraintViolation(Throwable t, String[] strNameArray)
    {
        // Returns on the first matching name. An empty array gives false.
        for (String element : strNameArray)
        {
            if (isSqlConstraintViolation(t, element))
            {
                return true;
            }
        }

        return false;
    }
}
