/*
 * Describes a 23-column user batch file and carries out the row operations on it. A static block
 * builds the ordered header row and the attribute definitions. load finds a user by the user name
 * in column 0. persist resolves a portal role, hashes the password and checks field characters
 * before saving a BatchUser. remove and previewRemove both use userCanBeRemoved to refuse the
 * submitter and four reserved account names. exists and previewRemove turn lookup failures into
 * false or null, while remove lets them propagate. The default portal role id is cached in a
 * static field after its first lookup.
 */
package blackboard.platform.batch.user;

import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition.ValueType;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.batch.BatchSuccess;
import blackboard.platform.batch.BatchWarning;
import blackboard.platform.batch.helper.EntityHelper;
import blackboard.platform.intl.BbLocale.Name;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines the columns and attributes of a batch user file.
 * The user name column is the key column.
 */
public class BatchUserEntityHelper implements EntityHelper
{

  /**
   * Keyed by column name in a HashMap, so iteration order does not follow column order; headers
   * keeps that order. It must be declared above the static block, because addColumn writes to it.
   */
  private static Map<String, PropertyAttributeDefinition> attrdefs = new HashMap<String, PropertyAttributeDefinition>();
  /**
   * Zero-based positions within a row; each one indexes both incoming line arrays and headers.
   */
  private static final int USER_ID_COLUMN = 0;
  private static final int LASTNAME_COLUMN = 1;
  private static final int FIRSTNAME_COLUMN = 2;
  private static final int EMAIL_COLUMN = 3;
  private static final int PASSWORD_COLUMN = 4;
  private static final int STUDENT_ID_COLUMN = 5;
  private static final int MIDDLE_NAME_COLUMN = 6;
  private static final int JOB_TITLE_COLUMN = 7;
  private static final int DEPARTMENT_COLUMN = 8;
  private static final int COMPANY_COLUMN = 9;
  private static final int STREET_1_COLUMN = 10;
  private static final int STREET_2_COLUMN = 11;
  private static final int CITY_COLUMN = 12;
  private static final int STATE_COLUMN = 13;
  private static final int ZIP_COLUMN = 14;
  private static final int COUNTRY_COLUMN = 15;
  private static final int WORKPHONE_COLUMN = 16;
  private static final int HOMEPHONE_COLUMN = 17;
  private static final int WORKFAX_COLUMN = 18;
  private static final int MOBILEPHONE_COLUMN = 19;
  private static final int WEBSITE_COLUMN = 20;
  /**
   * Its header name is the same string as BatchUser.PORTAL_ROLE, which getRawBatchPortalRole
   * reads.
   */
  private static final int PRIMARY_ROLE_COLUMN = 21;
  private static final int AVAILABLE_COLUMN = 22;
  
  /**
   * Must match the highest column index plus one. An addColumn num at or above 23 throws
   * ArrayIndexOutOfBoundsException during class initialisation.
   */
  private static final int NUMBER_OF_COLUMNS = 23;
  private static final int KEY_COLUMN = USER_ID_COLUMN;
  
  /**
   * Each slot is filled by the addColumn call with that index; a slot with no call stays null.
   */
  private static String[] headers = new String[NUMBER_OF_COLUMNS];
  
  /**
   * Static initialisers run in textual order, so attrdefs and headers already exist here; moving
   * their declarations below this block would cause a NullPointerException.
   */
  static
  {
    // Only UserName, FamilyName and GivenName are flagged as system-required.
    addColumn(USER_ID_COLUMN, "UserName", ValueType.TinyString, true);
    addColumn(LASTNAME_COLUMN, "FamilyName", ValueType.ShortString, true);
    addColumn(FIRSTNAME_COLUMN, "GivenName", ValueType.ShortString, true);
    addColumn(EMAIL_COLUMN, "Email", ValueType.ShortString, false);
    addColumn(PASSWORD_COLUMN, "Password", ValueType.UnlimitedString, false);
    addColumn(STUDENT_ID_COLUMN, "StudentId", ValueType.ShortString, false);
    addColumn(MIDDLE_NAME_COLUMN, "MiddleName", ValueType.ShortString, false);
    addColumn(JOB_TITLE_COLUMN, "JobTitle", ValueType.ShortString, false);
    addColumn(DEPARTMENT_COLUMN, "Department", ValueType.ShortString, false);
    addColumn(COMPANY_COLUMN, "Company", ValueType.ShortString, false);
    addColumn(STREET_1_COLUMN, "Street1", ValueType.ShortString, false);
    addColumn(STREET_2_COLUMN, "Street2", ValueType.ShortString, false);
    addColumn(CITY_COLUMN, "City", ValueType.TinyString, false);
    addColumn(STATE_COLUMN, "State", ValueType.TinyString, false);
    addColumn(ZIP_COLUMN, "ZipCode", ValueType.TinyString, false);
    addColumn(COUNTRY_COLUMN, "Country", ValueType.TinyString, false);
    addColumn(WORKPHONE_COLUMN, "BusinessPhone1", ValueType.TinyString, false);
    addColumn(HOMEPHONE_COLUMN, "HomePhone1", ValueType.TinyString, false);
    addColumn(WORKFAX_COLUMN, "BusinessFax", ValueType.TinyString, false);
    addColumn(MOBILEPHONE_COLUMN, "MobilePhone", ValueType.TinyString, false);
    addColumn(WEBSITE_COLUMN, "WebPage", ValueType.ShortString, false);
    addColumn(PRIMARY_ROLE_COLUMN, "BatchPortalRole", ValueType.ShortString, false);
    addColumn(AVAILABLE_COLUMN, "IsAvailable", ValueType.Boolean, false);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getFixedHeaderRow()
   */
  public String[] getFixedHeaderRow()
  {
    // Returns a copy, so callers cannot change the shared static array.
    return headers.clone();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#minimumColumns()
   */
  public int minimumColumns()
  {
    // Rows must reach at least the Password column (indexes 0 to 4), even though only the first
    // three columns are flagged required.
    return 5;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#variableLineLengthAllowed()
   */
  public boolean variableLineLengthAllowed()
  {
    return true;
  }

  /**
   * Registers one column twice: its definition under its name in attrdefs, and its name at
   * position num in headers.
   */
  private static void addColumn(int num, String name, ValueType valueType, boolean required)
  {
    BasePropertyDefinition b = new BasePropertyDefinition();
    b.setName(name);
    b.setValueType(valueType);
    b.setSystemRequired(required);
    attrdefs.put(name, b);
    headers[num] = name;
  }
  
  /**
   * Static, so one cached id is shared by every instance; UNSET_ID means it has not been loaded
   * yet.
   */
  private static Id defaultRoleId = Id.UNSET_ID;
  

  public static final String VALID_EMAILPATTERN = "([\'`a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9])+$";
  public static final String INVALID_EMAIL_MSG_KEY = "batch.invalid.email";


  /**
   * This should get overriden in descendants who have a different way
   * of defining the unique key attribute
   */
  public String getUniqueAttributeKey()
  {
    return "UserName";
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#load(java.lang.String[], java.lang.Object)
   */
  public Object load(String[] line, Object extras) throws KeyNotFoundException, PersistenceException
  {
    // Throws ArrayIndexOutOfBoundsException for an empty array; the raw value is used without
    // trimming.
    String userId = line[USER_ID_COLUMN];
    UserDbLoader loader = UserDbLoader.Default.getInstance();
    // Lookup failures reach the caller as KeyNotFoundException or PersistenceException; exists and
    // previewRemove catch them.
    User user = loader.loadByUserName(userId);
    return user;
  }
  
  private Id getDefaultPortalRoleId() throws PersistenceException
  {
    // Loads the default role only on the first call, then reuses the cached id. A failed load
    // leaves the cache unset, so the next call tries again.
    if(defaultRoleId.equals(Id.UNSET_ID))
    {
      PortalRole role = PortalRoleDbLoader.Default.getInstance().loadDefault();
      defaultRoleId = role.getId();
    }
    
    return defaultRoleId;
  }
  
  private String getPortalRoleDescription(BatchUser user) throws ValidationException
  {
    // Can be null when only the id was set, as persist does just before calling this.
    PortalRole role = user.getPortalRole();
    
    if(role == null)
    {
      Id roleId = user.getPortalRoleId();
      
      if(roleId.equals(Id.UNSET_ID))
      {
        // A user with no role id gets the "none" status text from the common bundle instead of a
        // role name.
        return BundleManagerFactory.getInstance().getBundle("common").getString("status.none");
      }
      else
      {
        try
        {
          role = PortalRoleDbLoader.Default.getInstance().loadById(roleId);
        }
        catch(PersistenceException e)
        {
          // The message quotes the raw role string from the file, not the numeric id.
          throw new ValidationException(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("error.invalid.inst.role.new", new Object[] {user.getRawBatchPortalRole()}));
        }
      }
    }
    
    return role.getRoleName();
  }
  
  /**
   * Convenience method for performing basic validation on Tools.
   * The default treatment is to assume that invalid characters in the field matching the regex pattern will fail validation
   * @param fieldName
   * @param regex
   * @param replaceText
   * @throws ValidationException
   */
  public static void validateFieldChars(String fieldName, String regex, String replaceText)
      throws ValidationException 
  {    
    // Uses the invalid-character mode with the generic "invalid characters in id" message key.
    validateFieldChars(fieldName, regex, replaceText, true, "batch.invalid.characters.in.id");
  }
  
  /**
   * Convenience method for performing basic validation on Tools.
   * @param fieldName
   * @param regex
   * @param replaceText
   * @param isInvalidFieldPattern  true will throw validation message when its field matches the invalid pattern
   *        otherwise, will throw validation message when its field doesn't match the pattern
   * @param errMessageKey  message key in the bundle for this validation failure.       
   * @throws ValidationException
   */
  public static void validateFieldChars(String fieldName, String regex, String replaceText,
                                        boolean isInvalidFieldPattern, String errMessageKey)
      throws ValidationException {

    // Null fields always pass. An empty string also passes in invalid-character mode, because the
    // wrapped pattern needs at least one matching character.
    if (fieldName == null) {
      return;
    }

    // Wraps the class so that any single occurrence fails. For example, "john smith" against "[
    // &#+<>%=]" matches, and the message shows "john_smith" as the substituted form.
    if (isInvalidFieldPattern && fieldName.matches(".*" + regex + "+.*")) {     
      String buttonText = fieldName.replaceAll(regex, replaceText);
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle(
          "batch_tools").getString(errMessageKey, new Object[] { fieldName, buttonText }));
    }
    else if (!isInvalidFieldPattern && !fieldName.matches(regex)) {
      // In this mode the whole value must match the pattern, and the message takes no arguments.
      throw new ValidationException(BundleManagerFactory.getInstance().getBundle(
          "batch_tools").getString(errMessageKey));
    }
  }
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#persist(java.lang.Object, java.lang.Object)
   */
  public BatchSuccess persist(Object target, Object obExtras) throws PersistenceException, ValidationException
  {
    BatchSuccess success = null;
    // Any other target type is ignored: nothing is saved and null is returned.
    if(target instanceof BatchUser)
    {
      BatchUser user = (BatchUser)target;
      UserDbPersister persister = UserDbPersister.Default.getInstance();
      
      // Tries the raw role as a numeric key, a uuid, a batch role id and then a role name. It
      // throws ValidationException if none resolves, and returns UNSET_ID only when the column was
      // absent.
      Id portalRoleId = user.getBatchPortalRoleId();
      if(portalRoleId.equals(Id.UNSET_ID))
        portalRoleId = getDefaultPortalRoleId();
      
      // The id must be set before getPortalRoleDescription runs, because that method loads the
      // role from it when no role object is attached.
      user.setPortalRoleId(portalRoleId);
      String roleDescription = getPortalRoleDescription(user);
      
      String password = user.getPassword(); 
      // An empty password falls back to the user name: a row "jdoe" with a blank password gets the
      // hash of "jdoe".
      if(StringUtil.isEmpty(password))
        password = user.getUserName();
      // Hashing happens before the field checks. A failed check below throws after this object
      // already holds the hash, but nothing has been saved.
      user.setPassword(SecurityUtil.getHashValue(password));
      
      // User names reject space, &, #, +, <, >, % and =; the other text fields below reject only <
      // and >.
      validateFieldChars(user.getUserName(), "[ &#+<>%=]", "_");
      
      
      validateFieldChars(user.getStudentId(), "[<>]", "_");
      validateFieldChars(user.getGivenName(), "[<>]", "_");
      validateFieldChars(user.getMiddleName(), "[<>]", "_");
      validateFieldChars(user.getFamilyName(), "[<>]", "_");
      
      String email = user.getEmailAddress();
      // Email is optional, so the format is checked only when a value is present.
      if (StringUtil.notEmpty(email)) {
        validateFieldChars(user.getEmailAddress(), VALID_EMAILPATTERN, "_", false, INVALID_EMAIL_MSG_KEY);
      }
      

      validateFieldChars(user.getCompany(), "[<>]", "_");
      validateFieldChars(user.getJobTitle(), "[<>]", "_");
      validateFieldChars(user.getDepartment(), "[<>]", "_");
      validateFieldChars(user.getStreet1(), "[<>]", "_");
      validateFieldChars(user.getStreet2(), "[<>]", "_");
      validateFieldChars(user.getCity(), "[<>]", "_");
      validateFieldChars(user.getState(), "[<>]", "_");
      validateFieldChars(user.getZipCode(), "[<>]", "_");
      validateFieldChars(user.getCountry(), "[<>]", "_");
      validateFieldChars(user.getWebPage(), "[<>]", "_");
      validateFieldChars(user.getHomePhone1(), "[<>]", "_");
      validateFieldChars(user.getBusinessPhone1(), "[<>]", "_");
      validateFieldChars(user.getBusinessFax(), "[<>]", "_");
      validateFieldChars(user.getMobilePhone(), "[<>]", "_");
      
      // Runs only after every check has passed, because each failing check throws first.
      persister.persist(user);
      // Message arguments are the user name and the role description worked out before validation.
      success = new BatchSuccess(BundleManagerFactory.getInstance().getBundle("batch_tools").getString("user.create.success.new", new Object[] {user.getUserName(), roleDescription}));
    }
    
    return success;
  }
  
  private boolean userCanBeRemoved(User user, Object obExtras)
  {
    String userName = user.getUserName();
    //Check to make sure the user is not the person performing the delete
    if(obExtras != null && obExtras instanceof BatchUserExtraInfo)
    {
      BatchUserExtraInfo extras = (BatchUserExtraInfo)obExtras;
      // Stops users from deleting their own account; this check applies only when the extras carry
      // the submitter id.
      if(user.getId().equals(extras.getSubmitterId()))
      {
        return false;
      }
    }
    
    //You can't delete protected users
    if(userName.equals("administrator") || userName.equals("guest") || 
        userName.equals("root_admin") || userName.equals("integration"))
    {
      // Reserved account names are refused regardless of the submitter.
      return false;
    }
    
    return true;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#remove(java.lang.String[], java.lang.Object)
   */
  public BatchSuccess remove(String[] line, Object extras) throws PersistenceException
  {
    BatchSuccess success = null;
    // Unlike previewRemove, lookup failures are not caught here and propagate to the caller.
    User user = (User)load(line, extras);
    if(user != null)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      if(!userCanBeRemoved(user, extras))
      {
        String msg = bundle.getString("error.protected.user.delete", new Object[]{user.getUserName()});
        // A refusal comes back as a warning flagged as an error, and no delete is attempted.
        success = new BatchWarning(msg);
        ((BatchWarning)success).setActuallyAnError(true);
      }
      else
      {
        UserDbPersister persister = UserDbPersister.Default.getInstance();
        persister.deleteById(user.getId());
        // Arguments are the user name, then the short formatted name; previewRemove passes them in
        // the opposite order.
        String msg = bundle.getString("remove.users.list.new", new Object[]{user.getUserName(), LocaleManagerFactory.getInstance().getLocale().formatName(user, Name.SHORT)});
        success = new BatchSuccess(msg);
      }
    }
    return success;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#previewRemove(java.lang.String[], java.lang.Object)
   */
  public BatchSuccess previewRemove(String[] line, Object extras)
  {
    BatchSuccess success = null;
    User user = null;
    // A missing user or a failed lookup is swallowed, so the preview returns null instead of
    // throwing.
    try {
      user = (User)load(line, extras);
    } catch (KeyNotFoundException e) {
      // user stays null
    } catch (PersistenceException e) {
      // user stays null
    }
    if(user != null)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("batch_tools");
      if(!userCanBeRemoved(user, extras))
      {
        String msg = bundle.getString("error.protected.user.delete", new Object[]{user.getUserName()});
        success = new BatchWarning(msg);
        ((BatchWarning)success).setActuallyAnError(true);
      }
      else
      {
        // Arguments are the short formatted name, then the user name, for the confirmation text.
        String msg = bundle.getString("user.delete.confirm.new", new Object[]{LocaleManagerFactory.getInstance().getLocale().formatName(user, Name.SHORT), user.getUserName()});
        success = new BatchSuccess(msg);
      }
    }
    // Null means no matching user was found.
    return success;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#exists(java.lang.String[], java.lang.Object)
   */
  public boolean exists(String[] line, Object extras)
  {
    try
    {
      // Any lookup exception is treated as "does not exist".
      return (load(line, extras) != null);
    }
    catch (KeyNotFoundException e)
    {
    }
    catch (PersistenceException e)
    {
    }
    return false;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getAttributeDefinitions()
   */
  public List<PropertyAttributeDefinition> getAttributeDefinitions()
  {
    // A fresh list each call, ordered by the HashMap rather than by column position.
    List<PropertyAttributeDefinition> list = new ArrayList<PropertyAttributeDefinition>();
    list.addAll(attrdefs.values());
    return list;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getAttributeDefinitionsMap()
   */
  public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap()
  {
    // Returns the shared static map itself, not a copy.
    return attrdefs;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getKeyColumn()
   */
  public int getKeyColumn()
  {
    return KEY_COLUMN;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getKeyColumnId(java.lang.String[])
   */
  public String getKeyColumnId(String[] line)
  {
    // Always column 0, the user name; this throws for an empty array.
    return line[KEY_COLUMN];
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#getSupportedAttributes()
   */
  public List<PropertyAttributeDefinition> getSupportedAttributes()
  {
    // Every defined column counts as supported.
    return getAttributeDefinitions();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#init()
   */
  public void init()
  {

  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#isUniqueAttributeKeyExists()
   */
  public boolean isUniqueAttributeKeyExists()
  {
    return true;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#mapFromSymbolicReference(java.lang.String, blackboard.persist.metadata.PropertyAttributeDefinition)
   */
  public Id mapFromSymbolicReference(String key, PropertyAttributeDefinition def)
  {
    // No symbolic references are mapped for users; null is returned for every key.
    return null;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#mapToSymbolicReference(blackboard.persist.Id, blackboard.persist.metadata.PropertyAttributeDefinition)
   */
  public String mapToSymbolicReference(Id id, PropertyAttributeDefinition def)
  {
    // Likewise returns null for every id.
    return null;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.batch.helper.EntityHelper#processKeyColumn(java.lang.String[], java.util.Map)
   */
  public void processKeyColumn(String[] header, Map<String, PropertyAttributeDefinition> defMap)
  {
    
  }

}
