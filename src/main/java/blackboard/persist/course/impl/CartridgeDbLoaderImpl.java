/*
 * Loads single Cartridge rows by building SimpleSelectQuery objects over CartridgeDbMap.MAP and
 * passing them to the inherited loadObject. The where-clause names are the property names declared
 * in that map. Each overload without a Connection passes null on to the overload that takes one.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Cartridge;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CartridgeDbLoaderEx;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;

public class CartridgeDbLoaderImpl extends NewBaseDbLoader<Cartridge>
  implements CartridgeDbLoaderEx
{
  public Cartridge loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Cartridge loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CartridgeDbMap.MAP);
    query.addWhere("id", id);

    return (Cartridge)super.loadObject(query, con);
  }

  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByIdentifierAndPublisherName(strIdentifier, strPublisherName, null);
  }

  public Cartridge loadByIdentifierAndPublisherName(String strIdentifier, String strPublisherName, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Fixes the type to CARTRIDGE, so a row with the same identifier and publisher but type EPACK
    // is not matched. The typed overload is needed to reach such rows.
    return loadByIdentifierAndPublisherNameAndType(strIdentifier, strPublisherName, Cartridge.Type.CARTRIDGE, con);
  }

  public Cartridge loadByIdentifierAndPublisherNameAndType(String strIdentifier, String strPublisherName, Cartridge.Type type, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CartridgeDbMap.MAP);
    // All three conditions go into one query, so a row must match identifier, publisher name and
    // type together.
    query.addWhere("Identifier", strIdentifier);
    query.addWhere("PublisherName", strPublisherName);
    query.addWhere("Type", type);

    return (Cartridge)super.loadObject(query, con);
  }
}
