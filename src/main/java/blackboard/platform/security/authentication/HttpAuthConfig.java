package blackboard.platform.security.authentication;

import blackboard.platform.config.ConfigurationService;
import blackboard.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The settings of one authentication type, read from config/authentication.properties under the platform's
 * root: keys <code>auth.type.&lt;type&gt;.&lt;property&gt;</code> (e.g. auth.type.ldap.num_servers=1), and for
 * the sub-configurations of a type (the LDAP servers) <code>auth.type.&lt;type&gt;.server&lt;n&gt;.&lt;property&gt;</code>.
 * Values are typed: true/false give a Boolean, whole numbers an Integer, the "impl" and "context_factory"
 * properties a Class, anything else the String. The installed type is the bb-config setting bbconfig.auth.type
 * (default rdbms); a type's module is the class of its "impl" setting, and only the default type is served
 * by the database module without one.
 */
public class HttpAuthConfig
{
  private static final String PREFIX = "auth.type.";

  private static final String SUB_CONFIG = "server";

  private static final String DEFAULT_AUTH_TYPE = "rdbms";

  private static Properties _props = new Properties();

  private static ConfigurationService _cfg = null;

  private static final Map<String, HttpAuthModule> _modules = new HashMap<String, HttpAuthModule>();

  private final Map<String, Object> _values = new HashMap<String, Object>();

  private final ArrayList<HttpAuthConfig> _subConfigs = new ArrayList<HttpAuthConfig>();

  /**
   * Keys directly under the prefix become values. "server<n>.<property>" keys are grouped into one
   * sub-configuration per n. Any other dotted key is ignored. Every call rescans all properties.
   */
  private HttpAuthConfig(String prefix)
  {
    TreeMap<Integer, String> subPrefixes = new TreeMap<Integer, String>();
    for (String key : _props.stringPropertyNames())
    {
      if (!key.startsWith(prefix))
      {
        continue;
      }
      String name = key.substring(prefix.length());
      int dot = name.indexOf('.');
      if (dot < 0)
      {
        _values.put(name, toValue(name, _props.getProperty(key).trim()));
      }
      else if (name.startsWith(SUB_CONFIG) && name.substring(SUB_CONFIG.length(), dot).matches("\\d+"))
      {
        // TreeMap orders servers numerically, so server2 comes before server10.
        subPrefixes.put(Integer.valueOf(name.substring(SUB_CONFIG.length(), dot)), prefix + name.substring(0, dot + 1));
      }
    }
    for (String subPrefix : subPrefixes.values())
    {
      _subConfigs.add(new HttpAuthConfig(subPrefix));
    }
  }

  /**
   * The order of tests matters. A value of "true" or "12" never becomes a Class, even under
   * "impl". An empty "impl" stays the empty String.
   */
  private static Object toValue(String name, String value)
  {
    if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value))
    {
      return Boolean.valueOf(value);
    }
    // At most 9 digits so Integer.valueOf cannot overflow. "1234567890" stays a String.
    if (value.matches("-?\\d{1,9}"))
    {
      return Integer.valueOf(value);
    }
    if (("impl".equals(name) || "context_factory".equals(name)) && value.length() > 0)
    {
      try
      {
        return Class.forName(value);
      }
      catch (ClassNotFoundException e)
      {
        // A missing class makes every getInstance of that type throw, not only getModule.
        throw new IllegalStateException("Authentication class not found: " + value, e);
      }
    }
    return value;
  }

  /**
   * Read the authentication settings; modules built before are dropped.
   */
  public static synchronized void init(ConfigurationService cfg)
  {
    _cfg = cfg;
    // A missing file leaves no settings at all. Then only the default type has a module.
    Properties props = new Properties();
    File file = new File(cfg.getBlackboardDir(), "config" + File.separator + "authentication.properties");
    if (file.exists())
    {
      try (InputStream in = new FileInputStream(file))
      {
        props.load(in);
      }
      catch (IOException e)
      {
        throw new IllegalStateException("Cannot read " + file, e);
      }
    }
    // The new Properties is assigned only after a full load, so readers never see a half-read
    // file.
    _props = props;
    // Cached modules hold the old settings, so they are rebuilt on next use.
    _modules.clear();
  }

  public static HttpAuthConfig getInstance(String authType)
  {
    return new HttpAuthConfig(PREFIX + authType + ".");
  }

  /**
   * The configuration of the authentication type in use (bbconfig.auth.type).
   */
  public static HttpAuthConfig getInstalledInstance()
  {
    // Before init, or with the setting empty, the default type is used.
    String authType = _cfg == null ? null : _cfg.getBbProperty("bbconfig.auth.type");
    return getInstance(StringUtil.isEmpty(authType) ? DEFAULT_AUTH_TYPE : authType);
  }

  /**
   * The module of an authentication type, built and initialised once: the class of its "impl" setting, else
   * the database module, which serves only the default type.
   */
  public static synchronized HttpAuthModule getModule(String authType) throws Exception
  {
    // Synchronized, so each type's module is built once even under concurrent logins.
    HttpAuthModule module = _modules.get(authType);
    if (module == null)
    {
      HttpAuthConfig config = getInstance(authType);
      Object impl = config.getProperty("impl");
      if (impl instanceof Class)
      {
        module = (HttpAuthModule) ((Class<?>) impl).getDeclaredConstructor().newInstance();
      }
      else if (DEFAULT_AUTH_TYPE.equals(authType))
      {
        module = new BaseAuthenticationModule();
      }
      else
      {
        throw new IllegalStateException("No authentication module configured for type " + authType);
      }
      // Settings are given before init. The module is cached only after init succeeds, so a
      // failure is retried on the next call.
      module.setConfig(config);
      module.init(_cfg);
      _modules.put(authType, module);
    }
    return module;
  }

  /**
   * The name shown for an authentication type: its "display_name" setting, else the type itself.
   */
  public static String getDisplayAuthType(String authType)
  {
    Object name = getInstance(authType).getProperty("display_name");
    return name == null ? authType : name.toString();
  }

  public Object getProperty(String name)
  {
    return _values.get(name);
  }

  public ArrayList<HttpAuthConfig> getSubConfigs()
  {
    // The live list, not a copy.
    return _subConfigs;
  }

  public boolean getUseChallenge()
  {
    // Only a value parsed as Boolean true counts. "yes" or a missing setting is false.
    return Boolean.TRUE.equals(getProperty("use_challenge"));
  }
}
