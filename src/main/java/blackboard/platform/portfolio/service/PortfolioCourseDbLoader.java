/*
 * Declares the read operations for PortfolioCourse records: lookup by id, all records, and the
 * records tied to one portfolio id. Every lookup also has an overload taking a
 * java.sql.Connection, so a caller can read through a connection it already holds. The static
 * Default factory gives callers an implementation of this interface.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioCourse;

import java.sql.Connection;
import java.util.List;

public interface PortfolioCourseDbLoader
   extends Loader
{
  public static final String TYPE = "PortfolioCourseDbLoader";

  public static final DbLoaderFactory<PortfolioCourseDbLoader> Default = DbLoaderFactory.newInstance(PortfolioCourseDbLoader.class, TYPE);

  public PortfolioCourse loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public PortfolioCourse loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioCourse> loadAll()
    throws PersistenceException;

  public List<PortfolioCourse> loadAll(Connection con)
    throws PersistenceException;

  /**
   * Returns a list for one portfolio id and declares KeyNotFoundException alongside
   * PersistenceException, whereas loadAll declares only PersistenceException.
   */
  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId)
    throws KeyNotFoundException, PersistenceException;

  public List<PortfolioCourse> loadByPortfolioId(Id portfolioId, Connection con)
   throws KeyNotFoundException, PersistenceException;
}
