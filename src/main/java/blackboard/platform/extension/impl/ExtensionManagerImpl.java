package blackboard.platform.extension.impl;

import blackboard.platform.extension.Extension;
import blackboard.platform.extension.Module;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExtensionManagerImpl extends AbstractExtensionManager
{
  /**
   * Keyed by namespace; a later module with the same namespace replaces the earlier one.
   */
  private final Map<String, Module> _modules;
  /**
   * Keyed by unique extension point id; lists are created on first request, even for ids no point
   * declares, so extensions may register before their point exists.
   */
  private final Map<String, ArrayList<Extension>> _extensionCache;

  public ExtensionManagerImpl()
  {
    _modules = new HashMap<String, Module>();
    _extensionCache = new HashMap<String, ArrayList<Extension>>();
  }

  @Override
  public Module getModule(String namespace)
  {
    return _modules.get(namespace);
  }

  @Override
  public Collection<Extension> getExtensions(String epid)
  {
    // Read-only copy of the list taken under its lock, so iterating it is safe while another thread
    // adds or removes.
    List<Extension> list = getExtensionList(epid);
    synchronized (list)
    {
      return Collections.unmodifiableCollection(new ArrayList<Extension>(list));
    }
  }
  
  
  /**
   * Gets the list of extensions for the specified extension point, creating an empty one if needed.
   * @param epid The extension point identifier.
   * @return The list of extensions; never null.
   */
  protected synchronized List<Extension> getExtensionList(String epid)
  {
    ArrayList<Extension> list = _extensionCache.get(epid);
    if (list == null)
    {
      list = new ArrayList<Extension>();
      _extensionCache.put(epid, list);
    }
    return list;
  }

  @Override
  public void addModule(ModuleDefinition m)
  {
    synchronized (_modules)
    {
      _modules.put(m.getNamespace(), m);
    }
    // Extensions of a replaced module are not removed here; duplicates by unique id are skipped,
    // so the old definition stays in the list.
    for (ExtensionDefinition ex : m.getExtensions().values())
    {
      List<Extension> list = getExtensionList(ex.getExtensionPointIdentifier());
      addExtension(list, ex);
    }
  }
  
  /**
   * Adds a new extension to the cache of registered extensions, unless one with the same unique identifier is already there.
   */
  private void addExtension(List<Extension> extList, ExtensionDefinition ex)
  {
    // Lock on the list itself, matching removeExtension, so adds and removes on one point do not
    // interleave.
    synchronized (extList)
    {
      for(Extension ext : extList)
      {
        if(StringUtil.isEqual(ext.getUniqueIdentifier(), ex.getUniqueIdentifier()))
          return;
      }
      // nope, can't find it.  add it to the list
      extList.add(ex);
    }
  }

  /**
   * Removes an existing extension from the cache of registered extensions.
   * @param ex The extension to remove; null is ignored.
   */
  public void removeExtension(ExtensionDefinition ex)
  {
	if(null == ex)
	{
		return;
	}
	
    // Creates an empty list if the point id was never seen, so removal of an unknown extension is
    // a no-op.
    List<Extension> extList = getExtensionList(ex.getExtensionPointIdentifier());
    synchronized(extList)
    {
      for(int cnt = 0; cnt < extList.size(); cnt++)
      {
        Extension ext = extList.get(cnt);
        if(StringUtil.isEqual(ext.getUniqueIdentifier(), ex.getUniqueIdentifier()))
        {
          // Removes only the first match; addExtension keeps ids unique, so there is at most one.
          extList.remove(cnt);
          return;
        }
      }
    }
  }

}
