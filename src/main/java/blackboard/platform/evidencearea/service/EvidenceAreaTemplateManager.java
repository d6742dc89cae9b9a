package blackboard.platform.evidencearea.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

/**
 * EvidenceAreaManager Manager Interface.
 * 
 */
public interface EvidenceAreaTemplateManager
{

  /**
   * * * LOAD BY ID* * 
   */
	
	
	 /**
	  * Loads a EvidenceArea. If evidence area is not viewable by the current user 
	  * an exception is thrown.
	  * <br/><br/>
	  *  
	  * A Security exception is thrown if Content Member Role is Student or Student Preview
	  * <br/><br/>
	  * <p/>
	  *
	  * @param Id 
	  * @return EvidenceAreaTemplate 
	  * 
       * @throws AccessException
       * @throws KeyNotFoundException
	  */

  public EvidenceAreaTemplate loadById(Id id)
  throws AccessException, KeyNotFoundException;
  
  
/**
 * User Id is for the Instuctor
 * 
 * Appear on all Society this instructor can view while taking the course as a student.
 */
  List<Instrument> loadByUserIdAndInstantEvaInd(Id userId,
      InstrumentManager.SearchField instrumentSearchField, SearchOperator searchOp, String searchValue);
 
  
  /**
   * Subject to the same access checks as loadById.
   */
  EvidenceAreaTemplate loadByResponseId(Id responseId)
    throws AccessException, KeyNotFoundException;

  
  /*
   * * * DELETE BY ID* * 
   */

  /**
   * Deletes the EvidenceAreaTemplate with the given id.
   *
   * @param id 
   * 
   * @throws PersistenceException
   */
  public void deleteById(Id id)
  throws PersistenceException;
  
  
  /**
   * Validated data and saves a EvidenceArea. If evidence area is not writeable by the current user 
   * an exception is thrown (a Security exception is thrown if Content Member Role is Student or Student Preview)
   *
   * @param evidenceArea  
   * 
   * @throws AccessException
   * @throws ValidationException
   */
  public void persist(EvidenceAreaTemplate evidenceArea)
  throws AccessException, ValidationException;
  
  /**
   * Load the resource file content for the given id 
   * 
   * @param id
   */
  EvidenceAreaTemplateContent loadContentById(Id id);
  
  /**
   * Returns the content items belonging to one template.
   */
  List<EvidenceAreaTemplateContent> loadContentByTemplateId(Id evidenceAreaId);
  void saveContent(EvidenceAreaTemplateContent content);
  void removeContentById(Id id);
  /**
   * Saves a batch of content items.
   */
  void saveContent(List<EvidenceAreaTemplateContent> content);
  
  /**
   * load by content which was deployed with the give Deployment Instance
   * @param deploymentId
   * @return EvidenceAreaTemplate
   * @throws AccessException
   * @throws KeyNotFoundException
   */
  EvidenceAreaTemplate loadByDeploymentId(Id deploymentId) throws AccessException, KeyNotFoundException;
  
  /**
   * Takes a caller-supplied connection and declares PersistenceException, unlike the other manager
   * methods.
   */
  List<EvidenceAreaTemplateResponse> loadDeployedEvidenceAreaChildTemplates(Id parentId, Id deplId, Connection con)
  throws PersistenceException;
  
}
