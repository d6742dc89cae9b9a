/*
 * Turns forms request parameters into context entries. resolveKeys runs five loaders in order
 * (form, step, instructions, entity record, field), each appending to one shared list. A loader
 * whose parameter is empty or whose load fails adds nothing, and failures are logged at info. The
 * form loader accepts either a primary key or an integration key and adds five entries, including
 * a translated type label. The form, step and entity record loaders also attach a resolver, while
 * the instructions and field loaders only add entries.
 */
package blackboard.platform.context.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FormManagerFactory;
import blackboard.platform.forms.service.InstructionsDbLoader;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.EntityRecordResolver;
import blackboard.util.resolver.FormResolver;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.StepResolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class FormContextHandlerImpl implements ContextHandler {

  /**
   * Each ..._PARAM_NAME constant is both the request parameter read and the key of the id entry
   * added; each ..._OBJ constant keys the loaded object.
   */
  public static final String STEP_ID_PARAM_NAME = "step_id";
  public static final String STEP_OBJ = "step";
  public static final String INSTRUCTIONS_ID_PARAM_NAME = "instructions_id";
  public static final String INSTRUCTIONS_OBJ = "instructions";
  public static final String FIELD_ID_PARAM_NAME = "field_id";
  public static final String FIELD_OBJ = "field";
  public static final String FORM_TYPE_ENTITY_REC_PARAM_NAME = "form_type";
  public static final String ENTITY_RECORD_OBJ = "entity_record";
  
  @Override
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm) {
    // Order matters for form_type: loadForm adds a form_type entry before loadEntityRecord adds
    // its own, so a request with a loadable form and a resolvable form_type parameter yields two
    // form_type entries, the form's first.
    List<ContextEntry> ceList = new ArrayList<ContextEntry>();
    loadForm(request, bpm, ceList);
    loadStep(request, bpm, ceList);
    loadInstructions(request, bpm, ceList);
    loadEntityRecord(request, ceList);
    loadField(request, bpm, ceList);
    return ceList;
  }

  private void loadForm(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList) {
    String formPkStr = UrlUtil.getRequestParameter(request, "form_id");
    // form_key is consulted only when form_id is empty; a form_id that fails to load does not fall
    // back to the key.
    String formIntegrationKey = UrlUtil.getRequestParameter(request, "form_key");
    Form formInContext = null;
    if (StringUtil.notEmpty(formPkStr)) {
      Id formId = Id.UNSET_ID;
      try {
        formId = bpm.generateId(Form.DATA_TYPE, formPkStr);
        // A key string that cannot become an Id makes generateId throw; it is caught, logged at
        // info, and the form stays null.
        formInContext = FormManagerFactory.getInstance().loadFormById(formId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading form from context parameter: " + formPkStr, e);
      }
    } else if (StringUtil.notEmpty(formIntegrationKey)) {
      try {
        formInContext  = FormManagerFactory.getInstance().loadFormByIntegrationKey(formIntegrationKey);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading form from context parameter: " + formIntegrationKey, e);
      }
    }
    if (null != formInContext) {
      Resolver.attachResolverToContext(new FormResolver(formInContext));
      ceList.add(new ContextEntry("form_id", formInContext.getId()));
      ceList.add(new ContextEntry("form_obj", formInContext));
      // The id and key entries come from the loaded form, so a form found by form_key still gets a
      // form_id entry, and a form found by form_id gets a form_key entry.
      ceList.add(new ContextEntry("form_key", formInContext.getIntegrationKey()));
      
      String entityKey = formInContext.getEntityKey();
      // The entity key is stored under form_type, the same key that loadEntityRecord reads from
      // the request and writes.
      ceList.add(new ContextEntry(FORM_TYPE_ENTITY_REC_PARAM_NAME, entityKey));
      
      // The clp_forms bundle lookup, keyed by the entity key, is outside any try, so an exception
      // from it escapes resolveKeys and the later loaders do not run.
      String formTypeLabel = BundleManagerFactory.getInstance().getBundle("clp_forms").getString(entityKey);
      ceList.add(new ContextEntry("form_type_label", formTypeLabel));
      
    }
  }

  private void loadStep(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList) {
    String stepPkStr = UrlUtil.getRequestParameter(request, STEP_ID_PARAM_NAME);
    Step stepInContext = null;
    if (StringUtil.notEmpty(stepPkStr)) {
      Id stepId = Id.UNSET_ID;
      try {
        stepId = bpm.generateId(Step.DATA_TYPE, stepPkStr);
        stepInContext = StepDbLoader.Default.getInstance().loadById(stepId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading step from context parameter: " + stepPkStr, e);
      }
    }
    if (null != stepInContext) {
      // Same pattern as the form: parse, load, then attach a resolver before adding the id and
      // object entries.
      Resolver.attachResolverToContext(new StepResolver(stepInContext));
      ceList.add(new ContextEntry(STEP_ID_PARAM_NAME, stepInContext.getId()));
      ceList.add(new ContextEntry(STEP_OBJ, stepInContext));
    }
  }
  
  private void loadInstructions(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList) {
    String instructionsPkStr = UrlUtil.getRequestParameter(request, INSTRUCTIONS_ID_PARAM_NAME);
    Instructions instructionsInContext = null;
    if (StringUtil.notEmpty(instructionsPkStr)) {
      Id instructionsId = Id.UNSET_ID;
      try {
        instructionsId = bpm.generateId(Instructions.DATA_TYPE, instructionsPkStr);
        instructionsInContext = InstructionsDbLoader.Default.getInstance().loadById(instructionsId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading instructions from context parameter: " + instructionsPkStr, e);
      }
    }
    // No resolver is attached for instructions, only the two entries.
    if (null != instructionsInContext) {
      ceList.add(new ContextEntry(INSTRUCTIONS_ID_PARAM_NAME, instructionsInContext.getId()));
      ceList.add(new ContextEntry(INSTRUCTIONS_OBJ, instructionsInContext));
    }
  }

  private void loadField(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList) {
    String fieldPkStr = UrlUtil.getRequestParameter(request, FIELD_ID_PARAM_NAME);
    Field fieldInContext = null;
    if (StringUtil.notEmpty(fieldPkStr)) {
      Id fieldId = Id.UNSET_ID;
      try {
        fieldId = bpm.generateId(Field.DATA_TYPE, fieldPkStr);
        fieldInContext = FieldDbLoader.Default.getInstance().loadById(fieldId);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + fieldPkStr, e);
      }
    }
    if (null != fieldInContext) {
      // As with instructions, a field adds its entries but attaches no resolver.
      ceList.add(new ContextEntry(FIELD_ID_PARAM_NAME, fieldInContext.getId()));
      ceList.add(new ContextEntry(FIELD_OBJ, fieldInContext));
    }
  }
  
  private void loadEntityRecord(HttpServletRequest request, List<ContextEntry> ceList) {
    // Reads the form_type request parameter, not the entry loadForm may have added, and looks it
    // up in the entity type registry by that key.
    String entityRecordKey = UrlUtil.getRequestParameter(request, FORM_TYPE_ENTITY_REC_PARAM_NAME);
    EntityTypeRegistry.EntityRecord entityRecordInContext = null;
    if (StringUtil.notEmpty(entityRecordKey)) {
      try {
        entityRecordInContext = EntityTypeRegistryFactory.getInstance().getEntry(entityRecordKey);
      } catch (Exception e) {
        LogServiceFactory.getInstance().logInfo("Error loading entityRecord from context parameter: " + entityRecordKey, e);
      }
    }
    if (null != entityRecordInContext) {
      Resolver.attachResolverToContext(new EntityRecordResolver(entityRecordInContext));
      // The entry value is the record's own key as returned by the registry.
      ceList.add(new ContextEntry(FORM_TYPE_ENTITY_REC_PARAM_NAME, entityRecordInContext.getKey()));
      ceList.add(new ContextEntry(ENTITY_RECORD_OBJ, entityRecordInContext));
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.context.ContextHandler#getEffectiveEntitlements(blackboard.platform.context.Context)
   * Returns an empty entitlement list rather than null. */
  @Override
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
	EntitlementList entitlements = new EntitlementList();

    return entitlements;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.context.ContextHandler#getSecurityContexts(blackboard.platform.context.Context)
   */
  @Override
  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    // return an empty list instead of null
    return new ArrayList<SecurityContext>();
  }
  
  @Override
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    // Returns null, unlike the empty values from the two methods above, so callers have to allow
    // for null.
    return null;
  }

}
