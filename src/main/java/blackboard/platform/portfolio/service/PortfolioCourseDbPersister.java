/*
 * Declares the write side for PortfolioCourse records, matching PortfolioCourseDbLoader: persist
 * saves one record and deleteById removes one by id. Each operation has an overload taking a
 * java.sql.Connection, so writes can share a connection the caller already holds.
 */
package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioCourse;

import java.sql.Connection;

public interface PortfolioCourseDbPersister
   extends Persister
{
  public static final String TYPE = "PortfolioCourseDbPersister";

  public static final DbPersisterFactory<PortfolioCourseDbPersister> Default = DbPersisterFactory.newInstance(PortfolioCourseDbPersister.class, TYPE);

  /**
   * ValidationException is declared separately from PersistenceException, so callers can tell a
   * rejected record apart from a storage failure.
   */
  public void persist(PortfolioCourse portfolioCourse)
    throws ValidationException, PersistenceException;

  public void persist(PortfolioCourse portfolioCourse, Connection connection)
    throws ValidationException, PersistenceException;

  public void deleteById(Id portfolioId)
    throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id portfolioId, Connection connection)
   throws KeyNotFoundException, PersistenceException;
}
