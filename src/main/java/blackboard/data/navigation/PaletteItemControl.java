package blackboard.data.navigation;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps a palette item to answer whether it is shown: an HREF item when enabled, an APPLICATION
 * item when enabled and its navigation item is available (and, per request, open to the user).
 */
public class PaletteItemControl
{
  private final PaletteItem _item;
  private final NavigationItemControl _nic;
  private String _defaultIcon;

  private PaletteItemControl(PaletteItem item, NavigationItemControl nic)
  {
    _item = item;
    _nic = nic;
  }

  public static PaletteItemControl createInstance(PaletteItem item) throws PersistenceException, KeyNotFoundException
  {
    // Stays null for HREF items. Those need no lookup and are open to every user.
    NavigationItemControl nic = null;
    if (item.getType() == PaletteItem.Type.APPLICATION)
    {
      nic = NavigationItemControl.createInstance(item.getNavigationItemHandle());
    }
    return new PaletteItemControl(item, nic);
  }

  /**
   * The available items of the list, in list order; an item whose navigation item cannot be
   * loaded is left out.
   */
  public static List<PaletteItem> createAvailableList(List<PaletteItem> items)
  {
    List<PaletteItem> result = new ArrayList<PaletteItem>();
    // items must not be null; the list passed in is not changed.
    for (PaletteItem item : items)
    {
      // Catching PersistenceException also covers KeyNotFoundException, which must extend it
      // because only the former is caught. One failing item does not stop the rest.
      try
      {
        if (createInstance(item).isAvailable())
        {
          result.add(item);
        }
      }
      catch (PersistenceException e)
      {
        // no navigation item under the handle: not available
      }
    }
    return result;
  }

  public boolean isAvailable()
  {
    // A disabled item is hidden whatever its navigation item says.
    return _item.getIsEnabled() && (_nic == null || _nic.isAvailable());
  }

  public boolean userHasAccess(HttpServletRequest req)
  {
    return _nic == null || _nic.userHasAccess();
  }

  public String getDefaultIcon()
  {
    return _defaultIcon;
  }

  public void setDefaultIcon(String defaultIcon)
  {
    _defaultIcon = defaultIcon;
  }
}
