package blackboard.platform.portfolio.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * The interface for InstrumentResponseLoader. Allows loading of a list of InstrumentResponseViews, based on search criteria.
 */
public interface InstrumentResponseDbLoaderEx extends InstrumentResponseDbLoader      // this extends allows use of same InstrumentResponseDbLoader class,
{                                                                                     // while allowing search

  /**
   * Uses the same TYPE as the base loader, so one implementation serves plain loading and search.
   */
  DbLoaderFactory<InstrumentResponseDbLoaderEx> Default =
     DbLoaderFactory.newInstance( InstrumentResponseDbLoaderEx.class, TYPE );

  /**
   * Returns one view per matching response row. The result is built by InstrumentResponseQuery.
   */
  public List<InstrumentResponseView> search( InstrumentResponseSearch search ) throws PersistenceException;
}
