package blackboard.platform.install;

import java.util.List;

/**
 * Read-only access to install history records.
 */
public interface SystemHistoryManager
{
  /**
   * Loads all system history entries
   */
  List<SystemHistoryEntry> getSystemHistory();
}
