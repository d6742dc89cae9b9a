package blackboard.platform.security.impl;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.FileFilterConfiguration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * An immutable class embodying the mapping rules for converting between extension/mime-type pairs. This class logs
 * configured rules that conflict, for instance configuring ".jsp" to be both allowed and denied
 */
public class FileFilterConfigurationImpl implements FileFilterConfiguration
{
  private static final String PERIOD = ".";
  private static final String DENY_ALL_KEY = "deny.all";
  private static final String ALLOW_ALL_KEY = "allow.all";
  private static final String FILTER_ALL_KEY = "filter.all";
  private static final String DENY = "deny";
  private static final String ALLOW = "allow";
  private static final String FILTER = "filter";
  private static final String DEFAULT_MIME_TYPE_KEY = "default.mime-type";
  private static final String ALL_SUFFIX = ".all";
  private static final String DEFAULT_PREFIX = "default.";
  private static final String MAP_PREFIX = "map.";

  private final DefaultFilter _default;
  private final String _defaultMimeType;

  @Override
  public String getMappedMimeTypeForFileType(String fileType)
  {
    return getMappedType(getNormalizedFileType(fileType), null);
  }

  @Override
  public String getMappedMimeTypeForMimeType(String mimeType)
  {
    return getMappedType(mimeType, mimeType);
  }

  @Override
  public boolean isUploadPermittedFileType(String fileType)
  {
    return isUploadPermitted(getNormalizedFileType(fileType));
  }

  @Override
  public boolean isUploadPermittedMimeType(String mimeType)
  {
    return isUploadPermitted(mimeType);
  }

  @Override
  public boolean isFilteredFileType(String fileType)
  {
    return isFiltered(getNormalizedFileType(fileType));
  }

  @Override
  public boolean isFilteredMimeType(String mimeType)
  {
    return isFiltered(mimeType);
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("Default Mime-Type for files of unknown type = " + _defaultMimeType).append("\n");
    sb.append("Default processing rule = " + _default.name()).append("\n");
    sb.append("Allowed types = ").append("\n");
    for (String type : _allowedTypes) {
      sb.append("\t"+type+"\n");
    }
    sb.append("Denied types = ").append("\n");
    for (String type : _deniedTypes) {
      sb.append("\t"+type+"\n");
    }
    sb.append("Filtered types = ").append("\n");
    for (String type : _filteredTypes) {
      sb.append("\t"+type+"\n");
    }
    sb.append("Mapped types = ").append("\n");
    for (Map.Entry<String,String> entry : _mappedTypes.entrySet()) {
      sb.append("\t"+entry.getKey()+" : "+entry.getValue()+"\n");
    }
    return sb.toString();
  }

  private enum DefaultFilter { DENY, ALLOW, FILTER };

  private final Set<String> _deniedTypes = new HashSet<String>();
  private final Set<String> _allowedTypes = new HashSet<String>();
  private final Set<String> _filteredTypes = new HashSet<String>();
  private final Map<String,String> _mappedTypes = new HashMap<String,String>();
  private final boolean _filteringEnabled;
  private final boolean _filterAll;

  public FileFilterConfigurationImpl(Properties p)
  {
    // load up the default mime-type
    _defaultMimeType = p.getProperty(DEFAULT_MIME_TYPE_KEY);

    // load up allowed, denied, filtered, and mapped types
    boolean denyAll = p.containsKey(DENY_ALL_KEY) && Boolean.valueOf(p.getProperty(DENY_ALL_KEY)).booleanValue();
    boolean allowAll = p.containsKey(ALLOW_ALL_KEY) && Boolean.valueOf(p.getProperty(ALLOW_ALL_KEY)).booleanValue();
    boolean filterAll = p.containsKey(FILTER_ALL_KEY) && Boolean.valueOf(p.getProperty(FILTER_ALL_KEY)).booleanValue();

    // Allow takes precedence over filter, and filter over deny. With no "*.all" flag set, the
    // default is FILTER. For example, deny.all=true together with allow.all=true gives ALLOW.
    _default = allowAll ? DefaultFilter.ALLOW : filterAll ? DefaultFilter.FILTER : denyAll ? DefaultFilter.DENY : DefaultFilter.FILTER;
    // Only an explicit filter.all (not overridden by allow.all) filters types that are not listed.
    _filterAll = filterAll && !allowAll;

    for (Map.Entry<Object,Object> entry : p.entrySet()) {
      // Keys and values are lowercased and trimmed, so the type sets and the mapping hold
      // lowercase entries only. Every key and value must be a String or the cast fails.
      String key = ((String)entry.getKey()).toLowerCase().trim();
      String value = ((String)entry.getValue()).toLowerCase().trim();

      // The "map." prefix is tested first, so "map.x=deny" is recorded as a mapping and not as a
      // denial.
      if (key.startsWith(MAP_PREFIX))
      {
        // record the mapped type
        _mappedTypes.put(key.substring(MAP_PREFIX.length()), value);
      }
      else if (key.startsWith(DEFAULT_PREFIX) || key.endsWith(ALL_SUFFIX))
      {
        // ignore
      }
      else if (DENY.equals(value))
      {
        // record the extension as DENIED
        _deniedTypes.add(key);
      }
      else if (ALLOW.equals(value))
      {
        // record the extension as ALLOWED
        _allowedTypes.add(key);
      }
      else if (FILTER.equals(value))
      {
        // record the extension as FILTERED
        _filteredTypes.add(key);
      }
      else
      {
        // Any value other than deny, allow or filter rejects the whole configuration.
        throw new IllegalArgumentException(key+"="+value); // unrecognized value
      }
    }

    // Is the XSS filter turned on?
    ConfigurationService cs = ConfigurationServiceFactory.getInstance();
    boolean filteringEnabled;
    try
    {
      // A missing property means enabled. Any value other than "true" (ignoring case) disables
      // filtering. Failing to read the property also leaves filtering enabled.
      filteringEnabled = Boolean.valueOf(cs.getBbProperty("bbconfig.fileupload.enable.xss", "true")).booleanValue();
    }
    catch (Exception e)
    {
      filteringEnabled = Boolean.TRUE;
    }
    _filteringEnabled = filteringEnabled;

    // Conflicts are only logged. A type can stay in several sets, and the lookups then settle it:
    // deny beats allow, and allow beats filter.
    validate();
  }

  /**
   * Traverse the rules logging any invalid patterns
   */
  private void validate()
  {
    Log log = LogServiceFactory.getInstance();
    {
      // check for intersections of the deny and allow sets
      Set<String> intersection = new HashSet<String>(_deniedTypes);
      intersection.retainAll(_allowedTypes);
      if (!intersection.isEmpty())
      {
        log.logError("File filter misconfiguration: the following types are both denied and allowed\n"+intersection);
      }
    }
    {
      // check for intersections of the denied and filtered sets
      Set<String> intersection = new HashSet<String>(_deniedTypes);
      intersection.retainAll(_filteredTypes);
      if (!intersection.isEmpty())
      {
        log.logError("File filter misconfiguration: the following types are both denied and filtered\n"+intersection);
      }
    }
    {
      // check for intersections of the allowed and filtered sets
      Set<String> intersection = new HashSet<String>(_allowedTypes);
      intersection.retainAll(_filteredTypes);
      if (!intersection.isEmpty())
      {
        log.logError("File filter misconfiguration: the following types are both allowed and filtered\n"+intersection);
      }
    }
  }

  /**
   * A null type follows only the default rule. For a non-null type, an explicit deny always wins.
   * Under a DENY default, a type must be listed as allowed or filtered to be permitted.
   */
  private boolean isUploadPermitted(String type)
  {
    // check for the special un-labeled type
    if (type == null)
    {
      // return the default value
      return _default != DefaultFilter.DENY;
    }
    else
    {
      type = type.toLowerCase();

      // check to explicitly denied files
      return !_deniedTypes.contains(type) &&
        // denied by default and allowed explicitly or filtered explicitly
       (_default != DefaultFilter.DENY || _allowedTypes.contains(type) || _filteredTypes.contains(type));
    }
  }

  private boolean isFiltered(String type)
  {
    if (!_filteringEnabled)
      return false;

    // Callers must check permission first, because a type that is not permitted throws here. The
    // check runs after the disabled-filter shortcut, so with filtering off even denied types
    // return false.
    if (!isUploadPermitted(type))
    {
        throw new IllegalArgumentException("This type should not be uploaded: " + type);
    }

    if (type == null)
    {
      // return the default value
      return _default == DefaultFilter.FILTER;
    }
    else
    {
      type = type.toLowerCase();

      // For a non-null type an explicit allow entry gives false. Otherwise an explicit filter
      // entry, or filter.all set, gives true.
      return !_allowedTypes.contains(type) && (_filteredTypes.contains(type) || _filterAll);
    }
  }

  /**
   * For example, " JSP " becomes ".jsp" and "jsp" becomes ".jsp". Null stays null.
   */
  private String getNormalizedFileType(String fileType)
  {
    if (fileType == null) return null;
    fileType = fileType.trim();
    if (!fileType.startsWith(PERIOD))
      fileType = PERIOD + fileType;
    return fileType.toLowerCase();
  }

  /**
   * When no mapping exists, a file type resolves to the configured default mime type, which may be
   * null. A mime type resolves to itself, unchanged.
   */
  private String getMappedType(String type, String defaultType)
  {
    String output = type == null ? null : _mappedTypes.get(type.toLowerCase());
    return output == null ? (defaultType == null ? _defaultMimeType : defaultType) : output;
  }
}
