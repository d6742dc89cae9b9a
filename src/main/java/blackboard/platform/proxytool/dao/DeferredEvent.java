package blackboard.platform.proxytool.dao;

import java.io.Serializable;
import java.util.HashMap;

/**
 * This class represents a deferred event for a web service call
 */
public class DeferredEvent implements Serializable{

  private static final long serialVersionUID = -3052024075452840194L;
  public String contentHandlerHandle;
  public String contentId; // optional override for the content id (in external string form)
  public String courseId; // optional override for the course id (in external string form)
  public String deferLinkType;
  /**
   * Null until settings are merged in; the save path creates the map and adds system, then course,
   * then content settings, so later scopes overwrite earlier keys.
   */
  public HashMap<String,String> deferArgs = null;
}
