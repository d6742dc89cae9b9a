/*
 * Domain holds a named domain with a batch uid, a description, a default flag and five member
 * collections: courses, organizations, users, tabs and modules. The constructor creates each
 * collection once and keeps it in the attribute map. Every collection getter stamps the domain's
 * current id onto the stored collection before returning it. getCollections and
 * calculateCollections work through those getters. validate requires a batch uid and a name before
 * the superclass checks run.
 */
package blackboard.platform.security;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.PersistenceException;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class Domain extends BbObject
{

  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public static final DataType DATA_TYPE = new DataType(Domain.class);


  public Domain()
  {
    _bbAttributes.setString("name", "");
    _bbAttributes.setString("batchUid", "");
    _bbAttributes.setString("description", "");
    _bbAttributes.setBoolean("isDefault", false);
    _bbAttributes.setInteger("adminCount", -1);
    // Courses and organizations both use CourseCollection; the type passed here picks which stored
    // procedures and tables its queries use.
    _bbAttributes.setObject("courseCollection", new CourseCollection(DomainCollection.Type.Course));
    _bbAttributes.setObject("orgCollection", new CourseCollection(DomainCollection.Type.Organization));
    _bbAttributes.setObject("userCollection", new UserCollection());
    _bbAttributes.setObject("tabCollection", new TabCollection());
    _bbAttributes.setObject("moduleCollection", new ModuleCollection());
  }

  public String getBatchUid()
  {
    return _bbAttributes.getSafeString("batchUid");
  }

  public void setBatchUid(String value)
  {
    _bbAttributes.setString("batchUid", value);
  }

  public String getName()
  {
    return _bbAttributes.getSafeString("name");
  }

  public void setName(String value)
  {
    _bbAttributes.setString("name", value);
  }

  public String getDescription()
  {
    return _bbAttributes.getSafeString("description");
  }

  public void setDescription(String value)
  {
    _bbAttributes.setString("description", value);
  }

  public boolean getIsDefault()
  {
    return _bbAttributes.getBoolean("isDefault");
  }

  /**
   * return all the collections of this domain
   */
  public List<DomainCollection> getCollections()
  {
    // A new list is built on each call, in a fixed order: course, org, user, tab, module. Adding
    // to or removing from it leaves the domain's collections unchanged.
    List<DomainCollection> list = new ArrayList<DomainCollection>();
    list.add(getCourseCollection());
    list.add(getOrgCollection());
    list.add(getUserCollection());
    list.add(getTabCollection());
    list.add(getModuleCollection());
    return list;
  }

  public CourseCollection getCourseCollection()
  {
    CourseCollection coll = (CourseCollection)_bbAttributes.getObject("courseCollection");
    // The id is reset on every call, so once a new domain is saved and given an id, the
    // collection's queries use that id rather than the one it had when created.
    coll.setDomainId(getId());
    return coll;
  }

  public CourseCollection getOrgCollection()
  {
    CourseCollection coll = (CourseCollection)_bbAttributes.getObject("orgCollection");
    coll.setDomainId(getId());
    return coll;
  }

  public UserCollection getUserCollection()
  {
    UserCollection coll = (UserCollection)_bbAttributes.getObject("userCollection");
    coll.setDomainId(getId());
    return coll;
  }

  public TabCollection getTabCollection()
  {
    TabCollection coll = (TabCollection)_bbAttributes.getObject("tabCollection");
    coll.setDomainId(getId());
    return coll;
  }

  public ModuleCollection getModuleCollection()
  {
    ModuleCollection coll = (ModuleCollection)_bbAttributes.getObject("moduleCollection");
    coll.setDomainId(getId());
    return coll;
  }

  /**
   * calculate the totals for all collections
   */
  public void calculateCollections() throws PersistenceException
  {
    // Collections are calculated in getCollections order; a PersistenceException from one stops
    // the rest from being calculated.
    for (DomainCollection coll : getCollections()) {
      coll.calculate();
    }
  }

  public void validate() throws ValidationException
  {
    // Warnings are gathered before throwing, so a domain with both an empty batch uid and an empty
    // name reports two warnings at once.
    List<ValidationWarning> warnings = new ArrayList<ValidationWarning>();
    if (StringUtil.isEmpty(getBatchUid())) {
      warnings.add(new ValidationWarning("null batch_uid"));
    }
    if (StringUtil.isEmpty(getName())) {
      warnings.add(new ValidationWarning("null name"));
    }
    if (!warnings.isEmpty()) {
      throw new ValidationException(new Vector<ValidationWarning>(warnings));
    }
    // The superclass check runs only when both required fields are set.
    super.validate();
  }
}
