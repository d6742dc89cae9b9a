package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.impl.ReorderListTransaction;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for DB Persister for PrtflPages.
 */
public interface PortfolioPageDbPersisterEx extends PortfolioPageDbPersister
{

  /**
   * Change the display order of the specified PrtflPage in the list of
   * PrtflPages for the specified Prtfl between fromDisplayOrder and toDisplayOrder.
   * Move all of the items between those two orders down one order to make room
   * for the one being moved.
   *
   * @param fromDisplayOrder 1 based number from which the order is to be changed
   * @param toDisplayOrder 1 based number to which the order is to be changed
   * @param pportfolioPage The pportfolioPage for which the order is to be changed
   * @param reorderType The re-ordering type
   * @param objType  The object type
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void changeDisplayOrder(final int fromDisplayOrder,
      final int toDisplayOrder, final PortfolioPage pportfolioPage, final ReorderListTransaction.reorderType reorderType, ReorderListTransaction.objectType objType)
      throws ValidationException, PersistenceException

  ;

  /**
   * Change the display order of the specified PrtflPage in the list of
   * PrtflPage for the specified Prtfl between fromDisplayOrder and toDisplayOrder.
   * Move all of the items between those two orders down one order to make room
   * for the one being moved. All of this is done using the JDBC Connection
   * specified.
   *
   * @param fromDisplayOrder 1 based number from which the order is to be changed
   * @param toDisplayOrder 1 based number to which the order is to be changed
   * @param pportfolioPage The pportfolioPage for which the order is to be changed
   * @param reorderType The re-ordering type
   * @param objType The object type
   * @param connection The DB connection used to do the updates
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void changeDisplayOrder(final int fromDisplayOrder,
      final int toDisplayOrder, final PortfolioPage pportfolioPage,
      final ReorderListTransaction.reorderType reorderType, final ReorderListTransaction.objectType objType, final Connection connection)
      throws ValidationException, PersistenceException;
  
  /**
   * Persist a List of PortfolioPageContentLink objects
   * @param contentLinks
   * @param connection
   * @throws PersistenceException
   */
  public void persistContent(final List<? extends PortfolioPageContentLink> contentLinks,
		  final Connection connection)
	throws PersistenceException;
  /**
   * Persist a List of PortfolioPageContentLink objects
   * @param contentLinks
   * @throws PersistenceException
   */
  public void persistContent(final List<? extends PortfolioPageContentLink> contentLinks)
	throws PersistenceException;
  
  
  /**
   * Remove a List of PortfolioPageContentLink objects
   * @param contentLinks
   * @param connection
   * @throws PersistenceException
   */
  public void removeContent(final List<PortfolioPageContentLink> contentLinks, 
		  final Connection connection) throws PersistenceException;
  /**
   * Remove a List of PortfolioPageContentLink objects
   * @param contentLinks
   * @throws PersistenceException
   */
  public void removeContent(final List<PortfolioPageContentLink> contentLinks ) throws PersistenceException;

  /** Persister interface to use when Persisting PortfolioPage
   */
  public static final DbPersisterFactory<PortfolioPageDbPersisterEx> Default =
    DbPersisterFactory.newInstance(PortfolioPageDbPersisterEx.class,
        TYPE);
}
