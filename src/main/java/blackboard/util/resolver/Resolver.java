package blackboard.util.resolver;

import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces the variables <code>@X@key.method@X@</code> (or <code>@X@key.method(a,b)@X@</code>)
 * of a text by the values the components registered for the key give. Components registered
 * later for a key are asked first. A variable whose key no component serves stays in the text,
 * for whoever resolves it later.
 */
public class Resolver
{
  private static final Pattern VARIABLE = Pattern.compile("@X@(\\w+)\\.([\\w\\.]+)(?:\\(([^)]*)\\))?@X@");
  /**
   * Qualified by the class name, so this context attribute does not clash with others.
   */
  private static final String CONTEXT_RESOLVERS = Resolver.class.getName() + ".components";

  /**
   * Keys are stored lower case, so key lookup ignores case. Each list holds the latest registered
   * component first.
   */
  private final Map<String, List<ResolverComponent>> _components = new LinkedHashMap<String, List<ResolverComponent>>();

  /**
   * @return a resolver without components
   */
  public static Resolver getBaseResolver()
  {
    return new Resolver();
  }

  /**
   * @return a resolver with the components of the current context: its course, content, user
   *         and group, the system role, and the components attached to the context
   */
  public static Resolver getDefaultResolver()
  {
    Resolver resolver = getBaseResolver();
    Context ctx = getContext();
    if (ctx != null)
    {
      if (ctx.getCourse() != null)
      {
        resolver.registerResolverComponent(new CourseResolver(ctx.getCourse()));
        // Content is resolved only together with its course.
        if (ctx.getContent() != null)
        {
          resolver.registerResolverComponent(new ContentResolver(ctx.getCourse(), ctx.getContent()));
        }
      }
      if (ctx.getUser() != null)
      {
        resolver.registerResolverComponent(new UserResolver(ctx.getUser()));
      }
      if (ctx.getGroup() != null)
      {
        resolver.registerResolverComponent(new GroupResolver(ctx.getGroup()));
      }
      // Registered even without a user. It then resolves to null.
      resolver.registerResolverComponent(new SystemRoleResolver());
      // Attached components are registered last, so for the same key they are asked before the
      // built-in ones.
      for (ResolverComponent c : retrieveResolversFromContext())
      {
        resolver.registerResolverComponent(c);
      }
    }
    return resolver;
  }

  /**
   * Resolves the text with the default resolver.
   */
  public static String defaultResolving(String str)
  {
    return getDefaultResolver().resolve(str);
  }

  /**
   * Keeps the component in the current context, for the default resolvers made later in it.
   */
  @SuppressWarnings("unchecked")
  public static void attachResolverToContext(ResolverComponent component)
  {
    Context ctx = getContext();
    if (ctx == null)
    {
      return;
    }
    List<ResolverComponent> list = (List<ResolverComponent>) ctx.getAttribute(CONTEXT_RESOLVERS);
    if (list == null)
    {
      list = new ArrayList<ResolverComponent>();
      // Created once per context. Later attachments add to this stored list.
      ctx.setAttribute(CONTEXT_RESOLVERS, list);
    }
    list.add(component);
  }

  /**
   * @return the components attached to the current context
   */
  @SuppressWarnings("unchecked")
  public static List<ResolverComponent> retrieveResolversFromContext()
  {
    Context ctx = getContext();
    List<ResolverComponent> list = ctx == null ? null : (List<ResolverComponent>) ctx.getAttribute(CONTEXT_RESOLVERS);
    // Always a new list and never null, so later attachments do not change what the caller holds.
    return list == null ? new ArrayList<ResolverComponent>() : new ArrayList<ResolverComponent>(list);
  }

  private static Context getContext()
  {
    // Any failure to reach the context counts as no context. Resolving still works outside a
    // request, with fewer components.
    try
    {
      return ContextManagerFactory.getInstance().getContext();
    }
    catch (Exception e)
    {
      return null;
    }
  }

  public void registerResolverComponent(ResolverComponent component)
  {
    for (String key : component.getKeys())
    {
      List<ResolverComponent> list = _components.get(key.toLowerCase());
      if (list == null)
      {
        list = new ArrayList<ResolverComponent>();
        _components.put(key.toLowerCase(), list);
      }
      // Inserted at the front, so the last registered component is asked first. Registering a
      // component twice lists it twice.
      list.add(0, component);
    }
  }

  /**
   * Resolves the variables; one whose key a component serves but that no component resolves
   * becomes empty, one whose key no component serves stays.
   */
  public String resolve(String str)
  {
    return resolve(str, false);
  }

  /**
   * @param keepUnresolved whether a variable whose key a component serves but that no component
   *          resolves stays in the text (for a later pass) instead of becoming empty; one whose key
   *          no component serves stays either way
   */
  public String resolve(String str, boolean keepUnresolved)
  {
    // Null, and text without the marker, come back unchanged with no regex work.
    if (str == null || str.indexOf("@X@") == -1)
    {
      return str;
    }
    Matcher m = VARIABLE.matcher(str);
    StringBuffer sb = new StringBuffer();
    while (m.find())
    {
      // Attributes are split on commas without trimming: "(x, y)" gives "x" and " y". Empty
      // parentheses give one empty string.
      String[] attributes = m.group(3) == null ? new String[0] : m.group(3).split(",");
      String value = resolveVariable(m.group(1), m.group(2), attributes);
      if (value == null)
      {
        // An unserved key stays as written, for a later resolver. A served but unresolved one
        // becomes "" unless keepUnresolved is set.
        value = keepUnresolved || !_components.containsKey(m.group(1).toLowerCase()) ? m.group() : "";
      }
      // Quoted so that '$' and '\' in values are taken literally, not as group references.
      m.appendReplacement(sb, Matcher.quoteReplacement(value));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  private String resolveVariable(String key, String method, String[] attributes)
  {
    List<ResolverComponent> list = _components.get(key.toLowerCase());
    if (list != null)
    {
      for (ResolverComponent c : list)
      {
        // The first non-null answer wins. An empty string also stops the search.
        String value = c.resolve(method, attributes);
        if (value != null)
        {
          return value;
        }
      }
    }
    return null;
  }
}
