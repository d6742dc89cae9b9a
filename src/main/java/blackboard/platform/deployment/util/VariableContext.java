package blackboard.platform.deployment.util;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.impl.DeploymentException;
import blackboard.platform.deployment.service.impl.DeploymentUtils;
import blackboard.platform.deployment.service.impl.InstrumentUtils;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.util.resolver.InstrumentResolver;
import blackboard.util.resolver.Resolver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A local context generated for every {@link Deployment Deployment's} resolution process.
 *
 */
public class VariableContext
{
  /**
   * Creates a base resolver based on the deployment and instrument.
   * 
   * @param deployment
   * @param instrument
   */
  public VariableContext(Deployment deployment, Instrument instrument)
  {
    // With no instrument given, it is looked up from the deployment; with neither, the resolvers
    // below are built around a null instrument.
    if(instrument == null && deployment != null)
    {
      _instrument = InstrumentUtils.getInstrumentforDeployment(deployment);
    }
    else
    {
      _instrument = instrument;
    }
    _deployment = deployment;
    if(_deployment != null)
    {
      _deploymentResolver = new DeploymentResolver(deployment);
      // The instrument resolver is scoped to the deployment's context id, or to none when there is
      // no deployment.
      _instrumentResolver = new InstrumentResolver(_instrument, deployment.getContextId());
    }
    else
    {
      _deploymentResolver = null;
      _instrumentResolver = new InstrumentResolver(_instrument,null);
    }
    // Registration order is deployment, then instrument, then custom instrument variables; the
    // deployment resolver is only present when a deployment was given.
    _resolver = Resolver.getBaseResolver();
    if(null != _deploymentResolver)
    {
      _resolver.registerResolverComponent(_deploymentResolver);
    }
    _resolver.registerResolverComponent(_instrumentResolver);
    CustomInstrumentResolver customInstrumentResolver = new CustomInstrumentResolver(_instrument);
    _resolver.registerResolverComponent(customInstrumentResolver);
  }

  /**
   * Resolves the all the variables in this resolvers instument.
   * <p>
   * <b>*Please Note* The result is only valid for the current instrument used to construct this
   * resolver</b>.
   * 
   * @param strToResolve - The input String with Custom Instrument Variables
   * @return - The String with all variables resolved.
   */
  public String resolveAllVariables(String strToResolve, String url, String instrumentLinkText, Response response)
  {
    if(_deploymentResolver != null)
    {
      // The URL and link text are set on every call, so a shared context resolves with the values
      // of its latest call.
      _deploymentResolver.setDeploymentUrl(url);
    }
    
    if( _instrumentResolver != null)
    {
      _instrumentResolver.setDeploymentLinkValues(url, instrumentLinkText);
    }
    
    String resolvedStr = _resolver.resolve(strToResolve,true);
    // A second pass resolves variables that the first pass introduced, for example an instrument
    // value that itself contains a deployment variable; a third level of nesting stays unresolved.
    resolvedStr = _resolver.resolve(resolvedStr,true);
    
    // Only resolve this if needed.
    if(response != null)
    {
      // Runs after the general passes, so any affiliation owner marker still left in either syntax
      // is filled in from the response.
      resolvedStr = replaceAffiliationOwnerVariable(resolvedStr, response);
    }
    return resolvedStr;
  }

  public String resolveVariablesForPreview(String strToResolve, String instrumentLinkText)
  {
    // Preview has no URL, so the deployment URL link normally stays unresolved and is turned into
    // underlined text below.
    String resolved = resolveAllVariables(strToResolve, null, instrumentLinkText, null);
    resolved = disableUnresolvedLink(resolved);
    resolved = checkForUnresolvedVariables(resolved);
    return resolved;
  }

  /**
   * Remove anchor for the deployment URL variable if it is not resolved.
   * 
   * @param resolved
   * @return
   */
  private String disableUnresolvedLink(String resolved)
  {
    // The leading greedy group means only the last deployment URL anchor in the text is rewritten;
    // either marker syntax is accepted on each side, and the link text must contain no tag.
    String patternStr = String.format("(.*)<a href=\"(@X@|\\[__)%s(__\\]|@X@)\">([^<]*)</a>(.*)", VariableName.DeploymentUrl.vName());
    Pattern pattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    Matcher matcher = pattern.matcher(resolved);
    if(!matcher.matches())
    {
      return resolved;
    }
    // Keeps the link text but drops the anchor, e.g. <a
    // href="[__deployment.deploymentUrl__]">Go</a> becomes <u>Go</u>.
    String result = matcher.group(1) + "<u>" + matcher.group(4) + "</u>" + matcher.group(5);
    return result;
  }
  

  private String checkForUnresolvedVariables(String previewString)
  {
    // The dots in the variable name are escaped so they match only a literal dot.
    String regExp = "\\[__" + VariableName.AffiliationOwner.vName().replace(".", "\\.") + "__\\]";
    Pattern p = Pattern.compile(regExp, Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(previewString);
    
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
    String affiliationOwner = bundle.getString("deployment.messages.email.affiliation.owner.preview");
    // The affiliation owner is replaced with a localized preview placeholder before the catch-all
    // pass, so it is not flagged as bad.
    String newString = m.replaceAll("<span class=\"messageVariable\">" + affiliationOwner + "</span>");
    
    // Greedy with DOTALL: two leftover variables, including their text in between, are wrapped as
    // one bad span.
    regExp = "\\[__(.*)__\\]";
    p = Pattern.compile(regExp, Pattern.DOTALL);
    m = p.matcher(newString);
    newString = m.replaceAll("<span class=\"messageVariable bad\">[__$1__]</span>");
    return newString; 
  }

  /**
   * Replaces affiliation owner variable with owner title if available.
   * 
   * In order to run this method, one of the conditions must be meet:
   * 
   * * String contains "@X@affiliation.owner@X@"
   * OR
   * * String contains "[__AFFILIATION.OWNER__]"
   * 
   * This method will replace values marked by:
   * [__affiliation.owner__]
   * and
   * @X@affiliation.owner@X@
   * 
   * IMPORTANTLY, will check both of these strings case-insensitively once one of the above exists.
   * 
   * @param strToResolve - The input String with AffiliationOwner variable
   * @return - The String with all variables resolved.
   */
  private String replaceAffiliationOwnerVariable(String strToResolve, Response response)
  {
    try
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      String variableNotResolvedText = bundle.getString("deployment.email.variableNotResolvedText");  
      String affiliationOwner = null;

      String affiliationOwnerLabel = VariableName.AffiliationOwner.vName();
      // The quick check is case-sensitive: only the lowercase old syntax or the uppercase new
      // syntax lets replacement start; after that, the regex matches either syntax in any case.
      if( strToResolve.indexOf(OLD_PREFIX + VariableName.AffiliationOwner.vName() + OLD_SUFFIX) == -1 &&
          strToResolve.indexOf(PREFIX + VariableName.AffiliationOwner.vName().toUpperCase() + SUFFIX) == -1)
      {
        return strToResolve;
      }

      // Group 1 matches the @X@ form and group 3 matches the [__ __] form; (?i) only covers the
      // variable name, not the markers.
      String regex = "(" + OLD_PREFIX + "((?i)" + affiliationOwnerLabel + "(?-i))" + OLD_SUFFIX + ")|(\\[__((?i)" + affiliationOwnerLabel + "(?-i))__\\])";
      affiliationOwner = getAffOwner(response, variableNotResolvedText);
      if(StringUtil.notEmpty(affiliationOwner))
      {
        // quoteReplacement keeps a '$' or '\' in an owner title from being read as a group
        // reference.
        strToResolve = strToResolve.replaceAll(regex, Matcher.quoteReplacement(affiliationOwner));
      }
      return strToResolve;
    }
    catch(KeyNotFoundException e)
    {
      throw new DeploymentException(e);
    }
    catch(PersistenceException e)
    {
      throw new DeploymentException(e);
    }
  }

  private String getAffOwner(Response response, String variableNotResolvedText) throws KeyNotFoundException, PersistenceException
  {
    String affiliationOwner = null;
    if(response != null)
    {
      // Falls back first to the deployment's work context title, then to the localized "not
      // resolved" text, so the result is never empty unless that text is.
      affiliationOwner = response.getOwnerTitle(_instrument.getInstrumentType());
    }

    if(StringUtil.isEmpty(affiliationOwner))
    {
      affiliationOwner = DeploymentUtils.getWorkContextTitle(_deployment);
      
      if(StringUtil.isEmpty(affiliationOwner))
      {
        affiliationOwner = variableNotResolvedText;
      }
    }
    return affiliationOwner;
  }

  /**
   * Small enum to record Custom Instrument variables. <code>_vName</code> field should correspond to the name that exists in Deployment Resource File.
   * <code>getLabel</code> method should correspond to value displayed in UI.
   * 
   * 
   */
  public enum VariableName {
    InstrumentContextOwner("instrument_context.owner"),
    InstrumentName("instrument.name"),
    DeploymentName("deployment.name"),
    /**
     * This key shouldn't be used for new instrument development, instead use InstrumentContextOwner
     */
    AffiliationOwner("affiliation.owner"),
    DeploymentUrl("deployment.deploymentUrl"),
    InstrumentLink("instrument.link")
    ;

    private VariableName(String vName)
    {
      _vName = vName;
    }

    public String vName()
    {
      return _vName;
    }

    public String getLabel()
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
      // The bundle key uses the enum constant name, e.g. deployment.variable.InstrumentName.label,
      // so renaming a constant changes its key.
      return bundle.getString("" + "deployment.variable." + this.name() + ".label");
    }

    private  final  String  _vName;
  }

  private final Resolver _resolver;
  private final DeploymentResolver _deploymentResolver;
  private final InstrumentResolver _instrumentResolver;
  private final Instrument _instrument;
  private final Deployment _deployment;


  public static final String PREFIX = "[__";
  public static final String SUFFIX = "__]";
  
  public static final String OLD_PREFIX = "@X@";
  public static final String OLD_SUFFIX = "@X@";
}
