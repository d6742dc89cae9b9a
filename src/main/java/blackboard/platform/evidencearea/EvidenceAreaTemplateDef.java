package blackboard.platform.evidencearea;

import blackboard.platform.workctx.WorkContextAwareDef;

/**
 * Property names for EvidenceAreaTemplate fields; each value must match a bean property name.
 */
public interface EvidenceAreaTemplateDef extends WorkContextAwareDef
{
  /** Field name */
  public static final String ARTIFACT_INSTRUCTIONS = "artifactInstructions";
  /** Field name */
  public static final String AVAILABLE = "available";
  /** Field name */
  public static final String COMMENT_ALLOWED = "commentAllowed";
  /** Field name */
  public static final String COPY_ALLOWED = "copyAllowed";
  /** Field name */
  public static final String DESCRIPTION = "description";
  /** Field name */
  public static final String FILE_ALLOWED = "fileAllowed";
  /** Field name */
  public static final String INSTRUCTIONS = "instructions";
  /** Field name */
  public static final String INSTRUMENT_KEY = "instrumentKey";
  /** Field name */
  public static final String PARENT_ID = "parentId";
  /** Field name */
  public static final String PUBLIC = "public";
  /** Field name */
  public static final String PROXY_DEPLOYMENT_ALLOWED = "proxyDeploymentAllowed";
  /** Field name */
  public static final String REFLECTION_REQUIRED = "reflectionRequired";
  /** Field name */
  public static final String SELF_EVALUATION_ALLOWED = "selfEvaluationAllowed";
  /** Field name */
  public static final String TEXT_ALLOWED = "textAllowed";
  /** Field name */
  public static final String TITLE = "title";
  /** Field name */
  public static final String INSTANT_EVAL_IND = "instantEvalInd";
  /** Field name */
  public static final String TAB_HIDDEN_BUILD = "tabHiddenBuild";
  /** Field name */
  public static final String TAB_HIDDEN_BENCHMARKS = "tabHiddenBenchmarks";  
  /** Field name */
  public static final String TAB_HIDDEN_RUBRICS = "tabHiddenRubrics";
  /** Field name */
  public static final String DISCLAIMER = "disclaimer";  
  /** Field name */
  public static final String DISCLAIMER_REQUIRED = "disclaimerRequired";    
  /** Field name */
  public static final String TAGSTATUS_BUILD = "tagStatusBuild";
  /** Field name */
  public static final String TAGSTATUS_BENCHMARK = "tagStatusBenchmark";  
  /** Field name */
  public static final String TAGSTATUS_RUBRIC = "tagStatusRubric";  
  /** Field name */
  public static final String TAGSTATUS_SETTINGS = "tagStatusSettings";  
  /** Field name */
  public static final String TAGSTATUS_STYLE = "tagStatusStyle";
  /** Field name */
  public static final String RESUBMIT_RULE = "resubmitRule";
}
