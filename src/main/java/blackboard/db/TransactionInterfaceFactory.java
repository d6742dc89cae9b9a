package blackboard.db;

import blackboard.persist.PersistenceException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

/**
 *         A Factory that takes an interface and an instance of an object that
 *         implements that interface and creates an Proxy instance that wraps
 *         all the methods in that interface that are annotated with the
 *         {@link Transaction} annotation.
 */
public class TransactionInterfaceFactory
{
  /**
   * Routes annotated interface methods through a database transaction and calls others directly.
   */
  private static final class TransactionHandler implements InvocationHandler
  {
    private final Object _target;


    public TransactionHandler(Object t)
    {
      _target = t;
    }


    @Override
    public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable
    {
      // Only annotations visible on the interface method are seen, since the proxy receives the
      // interface Method.
      Transaction txAnnotation = method.getAnnotation(Transaction.class);
      if (txAnnotation == null) {
        try {
          // Not annotated as being transactional. Just call the target.
          return method.invoke(_target, args);
        } catch (InvocationTargetException err) {
          // Rethrows the target's own exception instead of the reflective wrapper.
          throw err.getCause();
        }
      }
      // A one-element array lets the anonymous transaction pass the result out, as captured locals
      // must be final.
      final Object[] returnValue = new Object[1];
      DatabaseTransaction tx = new DatabaseTransaction(method.getName()) {
        @Override
        public void run(Connection con) throws PersistenceException
        {
          try {
            returnValue[0] = method.invoke(_target, args);
          } catch (InvocationTargetException err) {
            // The target's exception is wrapped so it can leave run, which only declares
            // PersistenceException; it is unwrapped again below.
            throw new PersistenceException(err.getCause());
          } catch (Exception err) {
            throw new PersistenceException(err);
          }
        }
      };
      try {
        ConnectionManager.getDefaultInstance().performTransaction(tx, true);
      } catch (PersistenceException err) {
        // Try to unwrap the nested exception to report better errors to
        // consumers.
        Throwable nested = err.getNestedException();
        // The nested cause is rethrown only if the interface method may legally throw it;
        // otherwise the proxy would raise UndeclaredThrowableException.
        if (nested != null && methodCanThrowException(method, nested)) {
          throw nested;
        }
        throw err;
      }
      return returnValue[0];
    }


    private boolean methodCanThrowException(Method method, Throwable nested)
    {
      // Unchecked exceptions may always propagate regardless of the throws clause.
      if (nested instanceof RuntimeException) {
        return true;
      }
      // Get checked exceptions defined in method signatures.
      Class<?>[] exceptionTypes = method.getExceptionTypes();
      if (null == exceptionTypes) {
        return false;
      }
      Class<?> nestedClass = nested.getClass();
      for (Class<?> exceptionType : exceptionTypes) {
        if (exceptionType.isAssignableFrom(nestedClass)) {
          return true;
        }
      }
      return false;
    }

  }

  @SuppressWarnings("unchecked")
  public static final <T> T getInstance(Class<T> interf, Object obj)
  {
    // The proxy uses the target's class loader and implements only the given interface; methods
    // outside it are not intercepted.
    return (T) Proxy.newProxyInstance(obj.getClass().getClassLoader(), new Class[] {
        interf }, new TransactionHandler(obj));
  }
}
