package blackboard.persist.metadata;

/**
 * Extension ("blackboard.xythos.groupManager") that grants the owner of an object access to a file
 * kept in the content system; true when it handled the path.
 */
public interface FilePrincipal
{
  /**
   * False means the path was not handled here. Any failure propagates.
   */
  boolean persistPrincipal(Object owner, String path) throws Exception;
}
