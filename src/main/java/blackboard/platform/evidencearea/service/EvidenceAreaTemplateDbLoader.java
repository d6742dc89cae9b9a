package blackboard.platform.evidencearea.service;

import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;

import java.sql.Connection;
import java.util.List;

/**
 * EvidenceAreaTemplateDbLoader interface.
 * 
 */
public interface EvidenceAreaTemplateDbLoader extends Loader
{
  /**
   * Shared key used by both the base and the extended loader factories.
   */
  static final String TYPE = "EvidenceAreaTemplateDbLoader";

  /**
   * Factory instance used to obtain the configured loader implementation.
   */
  static final DbLoaderFactory<EvidenceAreaTemplateDbLoader> Default = DbLoaderFactory
          .newInstance(EvidenceAreaTemplateDbLoader.class, TYPE);

  /**
   * Each lookup comes in a pair; the overload with a Connection lets the caller run it inside its
   * own transaction.
   */
  List<EvidenceAreaTemplate> loadAll()
  throws KeyNotFoundException, PersistenceException;
  
  List<EvidenceAreaTemplate> loadAll(Connection c)
  throws KeyNotFoundException, PersistenceException;
  
  List<EvidenceAreaTemplate> loadByParentId(Id parentId)
  throws KeyNotFoundException, PersistenceException;
  
  List<EvidenceAreaTemplate> loadByParentId(Id parentId, Connection c)
  throws KeyNotFoundException, PersistenceException;
  
  List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId)
  throws KeyNotFoundException, PersistenceException;
  
  List<EvidenceAreaTemplate> loadParentByWorkContextId(Id workContextId,Connection c)
  throws KeyNotFoundException, PersistenceException;
  
  /*
   * for the HTML Client
   * 
   * This only loads the temlates added to a portfolio page template as either 
   * quick links or segments 
   */
  List<EvidenceAreaTemplate> loadByParentPortfolioTemplateId(Id parentPortfolioTemplateId, Connection c)
  throws KeyNotFoundException, PersistenceException;

  /*
   * only EA templates which are the portfolio template segments
   * also for HTML Client
   */
  List<EvidenceAreaTemplate> loadByParentPortfolioPageTemplateId(Id parentPortfolioPageTemplateId, Connection c)
      throws PersistenceException;

  /*
   * EA created based on Instrument. 
   * This creates a portlet deployed (Instant Evaluation) with EA 
   */
  EvidenceAreaTemplate loadByDeploymentId(Id deplloymentId)
  throws KeyNotFoundException, PersistenceException;
  
  
  /**
   * Same lookup as the overload without a connection, run on the caller's connection.
   */
  EvidenceAreaTemplate loadByDeploymentId(Id deployId, Connection c)
  throws KeyNotFoundException, PersistenceException;
  
  /*
   * EA created based on Instrument. 
   * This creates a portlet deployed (Instant Evaluation) with EA 
   */
  EvidenceAreaTemplate loadByResponseId(Id responseId)
  throws KeyNotFoundException, PersistenceException;

  /**
   * Takes a deployment response id rather than a deployment id.
   */
  EvidenceAreaTemplate loadByResponseId(Id responseId, Connection c)
    throws KeyNotFoundException, PersistenceException;

  /**
	Loads the instance of {@link EvidenceAreaTemplate} identified by the
	given {@link Id id}.
	@param id An instance of Id that uniquely identifies the object
	being loaded.
	@return An instance of {@link EvidenceAreaTemplate} identified by the
	given {@link Id id} loaded by taking its state from the database.
	@throws KeyNotFoundException
	@throws PersistenceException
  */
  @SuppressWarnings("javadoc")
  public EvidenceAreaTemplate loadById(Id id)
  throws KeyNotFoundException, PersistenceException;
  
  /**
  	Loads the instance of {@link EvidenceAreaTemplate} identified by the
  	given {@link Id id}, attaching the database associated with
  	the given {@link Connection connection} to the persistence context
  	of the object being loaded.
  	@param id An instance of Id that uniquely identifies the object
  	being loaded.
  	@param connection The connection associated with the database that
  	the EvidenceAreaTemplate is loaded from and stored in.
  	@return An instance of {@link EvidenceAreaTemplate} identified by the
  	given {@link Id id} loaded by taking its state from the database.
  	@throws KeyNotFoundException
  	@throws PersistenceException
    */
  EvidenceAreaTemplate loadById(Id id, Connection connection)
  throws KeyNotFoundException, PersistenceException;

  /*
   * Instruments cautauting ID -> Instance and Family of Instrument
   */
  EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException;
  /**
   * Looks up a single template by its instrument key.
   */
  EvidenceAreaTemplate loadByInstrumentKey(String instrumentKey, Connection connection) throws KeyNotFoundException, PersistenceException;
  /*
   * when calling from a UI this must be combined with a permission for viewing 
   */
  List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String instrumentKey) throws KeyNotFoundException, PersistenceException;
  /**
   * Returns every template that shares the instrument's key family, with no permission filtering.
   */
  List<EvidenceAreaTemplate> loadFamilyByInstrumentKey(String instrumentKey, Connection connection) throws KeyNotFoundException, PersistenceException;

}
