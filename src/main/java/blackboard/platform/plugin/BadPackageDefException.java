/*
 * Checked exception for an invalid package definition that carries validation warnings.
 * Constructors without a list supply an empty Vector, and those without a message use DEF_MESSAGE.
 */
package blackboard.platform.plugin;

import blackboard.data.ValidationWarning;

import java.util.List;
import java.util.Vector;

public class BadPackageDefException extends Exception {
  private List<ValidationWarning> _warnings;
  static String DEF_MESSAGE = "Bad Package Definition";

  public BadPackageDefException() {
    this(DEF_MESSAGE, new Vector<ValidationWarning>());
  }

  public BadPackageDefException(final String msg) {
    this(msg, new Vector<ValidationWarning>());
  }

  public BadPackageDefException(final List<ValidationWarning> warnings) {
    this(DEF_MESSAGE, warnings);
  }

  public BadPackageDefException(final String msg, final List<ValidationWarning> warnings) {
    super(msg);
    // The caller's list is stored as given, not copied, and getWarnings returns that same
    // instance.
    _warnings = warnings;
  }

  public List<ValidationWarning> getWarnings() {
    return _warnings;
  }
}
