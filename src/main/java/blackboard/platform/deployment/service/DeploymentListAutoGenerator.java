package blackboard.platform.deployment.service;

import blackboard.data.BbFile;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.listmanager.MaterializedList;

import java.sql.Connection;
import java.util.List;

/**
 * Extensions that support creating Distribution Lists from uploaded archives
 * (for example, Email or Contexts) should implement this interface
 */
public interface DeploymentListAutoGenerator 
{
  /**
   * Generates Context-based lists for supported archives
   * 
   * @param deployment
   * @param conn
   * @return
   */
  List<MaterializedList> generateContextLists(Deployment deployment, Connection conn) throws PersistenceException;
  
  /**
   * Generates an email list based on the supplied list name
   * and files
   * 
   * @param name
   * @param files
   * @param conn
   * @return
   */
  MaterializedList generateEmailList(String name, List<BbFile> files, Connection conn) throws Exception;
  
  /**
   * Lets the factory pick this generator by subsystem name; the first registered generator that
   * returns true is used.
   */
  boolean canHandle(String subsystem);
}
