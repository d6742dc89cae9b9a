/*
 * Takes a snapshot of a batch controller's errors, warnings, successes and success count once, at
 * construction, so the result page can read them.
 */
package blackboard.platform.batch;

import java.util.List;

/**
 * The results of a batch run, as the result page shows them.
 */
public class BatchResultVO
{
  private final List<BatchError> _errors;

  private final List<BatchWarning> _warnings;

  private final List<BatchSuccess> _successes;

  private final int _successCount;

  /**
   * The count is copied as an int, while the lists are kept as whatever objects the controller's
   * getters return at this moment.
   */
  public BatchResultVO(BatchController bc)
  {
    _errors = bc.getErrors();
    _warnings = bc.getWarnings();
    _successes = bc.getSuccesses();
    _successCount = bc.getSuccessCount();
  }

  public List<BatchError> getErrors()
  {
    return _errors;
  }

  public List<BatchWarning> getWarnings()
  {
    return _warnings;
  }

  public List<BatchSuccess> getSuccesses()
  {
    return _successes;
  }

  public int getSuccessCount()
  {
    return _successCount;
  }
}
