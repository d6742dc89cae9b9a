package blackboard.platform.portfolio.service;

import blackboard.data.ValidationException;
import blackboard.persist.DbPersisterFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.impl.ReorderListTransaction;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for DB Persister for Portfolio Page Templates.
 */
public interface PortfolioPageTemplateDbPersister extends Persister
{
  /**
   * Store the supplied PortfolioPageTemplate.
   *
   * @param ppagetemplate PortfolioPageTemplate to be stored
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPageTemplate ppagetemplate)
    throws ValidationException, PersistenceException;

  /**
   * Store the supplied PortfolioPageTemplate using the Connection passed
   *
   * @param ppagetemplate The PortfolioPageTemplate to be stored
   * @param connection The DB connection using which the insert is to be done
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(PortfolioPageTemplate ppagetemplate, Connection connection)
    throws ValidationException, PersistenceException;

  /**
   * Deletes a PortfolioPageTemplate by Id.
   *
   * @param id Id of the PprtflPageTemplate to delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Deletes a PortfolioPageTemplate by Id.
   * @param id Id of the PprtflPageTemplate to delete
   * @param connection The DB connection used to perform the delete
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  void deleteById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Change the display order of the specified PrtflPageTemplate in the list of
   * PortfolioPageTemplates for the specified PrtflTemplate between
   * fromDisplayOrder and toDisplayOrder. Move all of the items between those
   * two orders down one order to make room for the one being moved.
   *
   * @param fromDisplayOrder 1 based number from which the order is to be changed
   * @param toDisplayOrder 1 based number to which the order is to be changed
   * @param pportfoliopagetemplate The pportfoliopagetemplate for which the order is to be changed
   * @param reorderType The re-ordering type
   * @param objType The object type
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void changeDisplayOrder(final int fromDisplayOrder,
      final int toDisplayOrder, final PortfolioPageTemplate pportfoliopagetemplate,
      final ReorderListTransaction.reorderType reorderType, ReorderListTransaction.objectType objType) throws ValidationException,
      PersistenceException;

  /**
   * Change the display order of the specified PrtflPageTemplate in the list of
   * PrtflPageTemplates for the specified PrtflTemplate between fromDisplayOrder
   * and toDisplayOrder. Move all of the items between those two orders down one
   * order to make room for the one being moved. All of this is done using the
   * JDBC Connection specified.
   *
   * @param fromDisplayOrder 1 based number from which the order is to be changed
   * @param toDisplayOrder 1 based number to which the order is to be changed
   * @param pportfoliopagetemplate The pportfoliopagetemplate for which the order is to be changed
   * @param reorderType The re-ordering type
   * @param objType The object type
   * @param connection The DB connection used to do the updates
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void changeDisplayOrder(final int fromDisplayOrder,
      final int toDisplayOrder, final PortfolioPageTemplate pportfoliopagetemplate,
      final ReorderListTransaction.reorderType reorderType, final ReorderListTransaction.objectType objType, final Connection connection)
      throws ValidationException, PersistenceException;
  
  
  /**
   * Persist a List of PortfolioPageContentTemplateLink objects
   * @param contentLinks
   * @param connection
   * @throws PersistenceException
   */
  public void persistContent(final List<PortfolioPageContentTemplateLink> contentLinks, 
		  final Connection connection) throws PersistenceException;
  
  
  /**
   * Remove a List of PortfolioPageContentTemplateLink objects
   * @param contentLinks
   * @param connection
   * @throws PersistenceException
   */
  public void removeContent(final List<PortfolioPageContentTemplateLink> contentLinks, 
		  final Connection connection) throws PersistenceException;

  // The TYPE identifier for the persister.
  public static final String TYPE = "PortfolioPageTemplateDbPersister";

  /** Persister interface to use when Persisting PortfolioPageTemplate.
   */
  public static final DbPersisterFactory<PortfolioPageTemplateDbPersister> Default =
      DbPersisterFactory.newInstance(PortfolioPageTemplateDbPersister.class,
          TYPE);}
