/*
 * Declares reads of a Cartridge by id or by identifier plus publisher name, each with and without
 * a caller-supplied connection.
 */
package blackboard.persist.course;

import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import java.sql.Connection;
import blackboard.persist.Loader;

/**
 * The CartridgeDbLoader API, as CartridgeDbLoaderImpl implements it.
 */
public interface CartridgeDbLoader extends Loader
{
  public static final String TYPE = "CartridgeDbLoader";

  /**
   * Without a Connection the implementation chooses the connection; a missing id raises
   * KeyNotFoundException.
   */
  public Cartridge loadById(Id id) throws KeyNotFoundException, PersistenceException;
  public Cartridge loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
  /**
   * Looks up by the pair of identifier and publisher name, not by identifier alone; the result is
   * a single Cartridge.
   */
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName) throws KeyNotFoundException, PersistenceException;
  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName, Connection con) throws KeyNotFoundException, PersistenceException;
}
