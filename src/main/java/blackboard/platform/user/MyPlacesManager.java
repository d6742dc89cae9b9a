package blackboard.platform.user;

import blackboard.data.user.User;

import java.util.List;

/**
 * The MyPlacesManager is an interface for extensions to the 'My Places' module to be added.
 */
public interface MyPlacesManager
{
  //Type of the result which needs to be rendered in My Places.
  enum Type
  {
    /**
     * Each extension reports one of these values from getMyPlaceType.
     */
    OUTCOMES
  }

  /**
   * Implementations are registered under this extension point name to add entries to My Places.
   */
  public static final String EXTENSION_POINT = "blackboard.platform.myPlacesManager";

  /**
   * Finds the list of MyPlace objects.
   * @param user User for whom the items are to be retrieved.
   * @return List<MyPlace> Items for display on the MyPlaces block.
   */
  public List<MyPlace> getMyPlaces(User user);

  public Type getMyPlaceType();
}
