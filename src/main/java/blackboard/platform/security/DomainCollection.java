package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.impl.SimpleProcedureQuery;

import java.sql.Connection;

/**
 * A collection of objects belonging to a domain.
 * 
 */
public class DomainCollection
{

  /**
   * This enumeration identifies the type of object used in the collection
   */
  @EnumValueMapping(values =
  { "U", "C", "O", "T", "M", "-" })
  public enum Type
  {
    // The order of these constants is matched by position to the mapped values above, so User
    // stores "U" and Other stores "-"; reordering or inserting a constant changes what is read and
    // written.
    User, Course, Organization, Tab, Module, Other;

    // Course and Organization share CourseCollection and differ only by the type passed in; Other
    // gets a plain DomainCollection.
    public static DomainCollection getCollectionInstance(Type type)
    {
      switch(type)
      {
        case Course:
          return new CourseCollection(DomainCollection.Type.Course);
        case Organization:
          return new CourseCollection(DomainCollection.Type.Organization);
        
        case Tab:
          return new TabCollection();
        case User:
          return new UserCollection();
        case Module:
          return new ModuleCollection();
        default:
          return new DomainCollection(DomainCollection.Type.Other);
      }
    }

    /**
     * Get the default display name for this collection type.
     * 
     * @return String
     */
    public static String getDisplayName(Type type)
    {
      // Other has no case here, so it yields an empty name rather than a bundle lookup.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("domain");

      String name = "";
      switch(type)
      {
        case Course:
          name = bundle.getString("managecollections.colltype.course");
          break;
        case Organization:
          name = bundle.getString("managecollections.colltype.org");
          break;
        case Tab:
          name = bundle.getString("managecollections.colltype.tab");
          break;
        case User:
          name = bundle.getString("managecollections.colltype.user");
          break;
        case Module:
          name = bundle.getString("managecollections.colltype.module");
          break;
      }
      return name;
    }

    // The stub is spliced into the stored procedure name built in calculate(); Other maps to an
    // empty stub.
    static String getProcStub(Type type)
    {
      String stub = "";
      switch(type)
      {
        case Course:
          stub = "course";
          break;
        case Organization:
          stub = "organization";
          break;
        case Tab:
          stub = "tab";
          break;
        case User:
          stub = "user";
          break;
        case Module:
          stub = "module";
          break;
          default:
            stub = "";
            break;
      }
      return stub;
    }

  };

  /**
   * Defines an enumeration to discover what the include flag represents.
   * 
   */
  @EnumValueMapping(values =
  { "A", "N", "C" })
  public enum Include
  {
    /**
     * All rows are included in the catalog.
     */
        All,
    /**
     * No rows are included in the catalog.
     */
        None,
    /**
     * A sub-set of rows are included in the catalog.
     */
        ByCriteria
  }

  private Id domainId;
  private boolean checkAvailability;
  private boolean availabilityValue;
  private boolean checkList;
  /**
   * Starts as None, so a new collection includes nothing until the mode is set.
   */
  private Include includeObjects = Include.None;

  private final Type _type;

  /**
   * Constructor
   */
  public DomainCollection(Type type)
  {
    _type = type;
  }

  /**
   * Get the domainId
   * 
   * @return
   */
  public Id getDomainId()
  {
    return domainId;
  }

  /**
   * Set the domainId
   * 
   * @param domainId
   */
  public void setDomainId(Id domainId)
  {
    this.domainId = domainId;
  }

  /**
   * Get availabilityValue
   * 
   * @return boolean
   */
  public boolean getAvailabilityValue()
  {
    return availabilityValue;
  }

  /**
   * Set availabiityValue
   * 
   * @param availabilityValue
   */
  public void setAvailabilityValue(boolean availabilityValue)
  {
    this.availabilityValue = availabilityValue;
  }

  /**
   * Get checkAvailability
   * 
   * @return boolean
   */
  public boolean getCheckAvailability()
  {
    return checkAvailability;
  }

  /**
   * Set checkAvailability
   * 
   * @param checkAvailability
   */
  public void setCheckAvailability(boolean checkAvailability)
  {
    this.checkAvailability = checkAvailability;
  }

  /**
   * Get checkList
   * 
   * @return checkList
   */
  public boolean getCheckList()
  {
    return checkList;
  }

  /**
   * Set checkList
   * 
   * @param checkList
   */
  public void setCheckList(boolean checkList)
  {
    this.checkList = checkList;
  }

  /**
   * Get domain type
   * 
   * @return Type
   */
  public Type getType()
  {
    return _type;
  }

  /**
   * Get the include objects mode.
   * 
   * @return Include
   */
  public Include getIncludeObjects()
  {
    return includeObjects;
  }

  /**
   * Set the include objects mode. Defaults to {@link Include#None}.
   * 
   * @param in
   *          IncludeObject
   */
  public void setIncludeObjects(Include in)
  {
    includeObjects = in;
  }

  /**
   * Forces the security engine to calculate the collection by running the type's stored procedure.
   * 
   * @throws PersistenceException
   */
  public void calculate()
    throws PersistenceException
  {
    try
    {
      // For example, a Tab collection runs "pop_domain_tab_coll"; an Other collection would name
      // "pop_domain__coll".
      String proc = String.format("pop_domain_%s_coll", Type.getProcStub(_type));
      SimpleProcedureQuery query = new SimpleProcedureQuery(proc);
      query.addInputParameter(new DbIdMapping("domainId", Domain.DATA_TYPE, "domain_pk1", DbMapping.Use.NONE, DbMapping.Use.NONE, false), getDomainId());
      // A null connection lets runQuery borrow one.
      runQuery(query, null);

    }
    catch(ValidationException e)
    {
      // Callers see a single checked exception type, with the validation failure as the cause.
      throw new PersistenceException(e);
    }
  }

  /**
   * Validates the domain id and runs the query.
   * 
   * @param query
   * @param con
   *          - optional connection to use. If not provided, then a connection will be borrowed.
   */
  protected void runQuery(Query query, Connection con)
    throws ValidationException, PersistenceException
  {
    BbPersistenceManager bbpm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // The domain id is checked before the query runs, so an unset id never reaches the database.
    if(bbpm.isValidId(getDomainId()))
    {
      bbpm.runDbQuery(query, con);
    }
    else
    {
      throw new ValidationException("illegal domainId");
    }
  }
}
