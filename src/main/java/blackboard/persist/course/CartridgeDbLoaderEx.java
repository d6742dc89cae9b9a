/*
 * Widens CartridgeDbLoader with one lookup that also matches the cartridge type.
 */
package blackboard.persist.course;

import blackboard.data.course.Cartridge;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

/**
 * CartridgeDbLoader with the load by cartridge type.
 */
public interface CartridgeDbLoaderEx extends CartridgeDbLoader
{
  /**
   * Offered only with a caller-supplied connection; adding the type lets the same identifier and
   * publisher name resolve to different cartridges by type.
   */
  public Cartridge loadByIdentifierAndPublisherNameAndType(String strIdentifier, String strPublisherName, Cartridge.Type type, Connection con) throws KeyNotFoundException, PersistenceException;
}
