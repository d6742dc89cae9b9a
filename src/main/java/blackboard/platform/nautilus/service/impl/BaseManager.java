package blackboard.platform.nautilus.service.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.nautilus.NotificationException;
import blackboard.util.StringUtil;

import java.security.PrivilegedActionException;

/**
 * Base implementation class for all internal manager interfaces.
 */
public class BaseManager {
  /**
   * The "nautilus" bundle is fetched once per manager instance when it is constructed, and all
   * three getLocalizedString overloads read from it.
   */
  private final BbResourceBundle _bundle =  BundleManagerFactory.getInstance().getBundle("nautilus");

  /**Retrieves the string associated with the msgKey
   *
   * @param msgKey the string to retrieve the bundle
   * @return the localized string
   */
  protected String getLocalizedString(String msgKey) {
    return _bundle.getString(msgKey);
  }


  /**Retrieves the string associated with the msgKey
   *
   * @param msgKey the string to retrieve the bundle
   * @param arg the argument to insert into the bundle
   *        For example:
   *         userid = java.text.MessageFormat.format("Java {0}.", new Object[]{"SE8"})
   *        returns the string "Java SE8." The location indicator {0} needs to match the first entry of the object array.
   * @return the localized string
   */
  protected String getLocalizedString(String msgKey, String arg) {
    return _bundle.getString(msgKey, arg);
  }

  /**Retrieves the string associated with the msgKey
  *
  * @param msgKey the string to retrieve the bundle
  * @param args the array of arguments to insert into the bundle
  *        For example:
  *         userid = java.text.MessageFormat.format("Java {0}.", new Object[]{"SE8"})
  *        returns the string "Java SE8." The location indicator {0} needs to match the first entry of the object array.
  * @return the localized string
  */
 protected String getLocalizedString(String msgKey, String[] args) {
   return _bundle.getString(msgKey, args);
 }

 /**
  * This overload passes no throwable, so nothing beyond the message is logged.
  */
 protected void logWarning(final String message) {
   NautilusToolbox.logWarning(message, null);
 }

 /**
  *
  * Log a warning message.
  *
  * @param message A description of the warning message
  * @param e Optional. The error behind the warning.  If present, the entire stack trace of the exception will be logged.
  */
  public final void logWarning(final String message, final Throwable e) {
    NautilusToolbox.log(message, e, LogService.Verbosity.WARNING);
  }


  protected void logError(final String message) {
    NautilusToolbox.logError(message, null);
  }
  /**
   * optional exception.   If present, the entire stack trace of the exception will be logged.
   */
  protected void logError(final String message, final Throwable e) {
	  NautilusToolbox.log(message, e, LogService.Verbosity.ERROR);
  }

  /**
   * Returns false unless the cause is a persistence exception whose message reports a duplicate
   * key row. When constraintName is null or empty, any duplicate key violation counts; otherwise
   * the message must also name that constraint.
   */
  protected boolean isUniqueKeyViolation(NotificationException ex, String constraintName){
    boolean isViolated = false;
    if (ex.getCause()!=null &&
        (ex.getCause() instanceof PersistenceRuntimeException || ex.getCause() instanceof PersistenceException)){
      PersistenceException pe = null;
      Throwable t = ex.getCause();
      //DB issues are reported via PersistenceException.  PersistenceRuntimeException sometimes carry forward
      //PrivilegedActionException or PersistenceException, so it is necessary to navigate to the PersistenceException.
      if (t instanceof PersistenceRuntimeException && t.getCause() instanceof PrivilegedActionException){
        PrivilegedActionException pae = (PrivilegedActionException) ((PersistenceRuntimeException)t).getCause();
        if (pae.getException() instanceof PersistenceException){
           pe = (PersistenceException)pae.getException();
        }

      }
      else if (t instanceof PersistenceRuntimeException && t.getCause() instanceof PersistenceException){
         pe = (PersistenceException)t.getCause();
      }
      else if (t instanceof PersistenceException){
         pe = (PersistenceException)t;
      }
      if (pe!=null){
        String dbErrorString = pe.getMessage();
        // The match is on the literal database message text, so a driver or locale that words the
        // error differently is never detected as a violation.
        isViolated = dbErrorString.indexOf("Cannot insert duplicate key row") >= 0;
        if (isViolated && StringUtil.notEmpty(constraintName)){
          //evaluate whether the right constraint was violated, if a constraint name is provided.
          //all things being equal the DB error report message includes the name of the unique key constraint
          isViolated = dbErrorString.indexOf(constraintName) > 0;
        }
      }
    }
    return isViolated;
  }
}
