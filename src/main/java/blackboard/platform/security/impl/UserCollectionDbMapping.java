/*
 * Adds five boolean input mappings to the inherited collection mapping, for the privacy,
 * department, system role and institution role checks, each column named from the inherited
 * prefix.
 */
package blackboard.platform.security.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;

public class UserCollectionDbMapping
  extends AdminObjectCollectionDbMapping
{
  /**
   * Adds the user-specific input mappings.
   * 
   * @param name
   * @param type
   */
  public UserCollectionDbMapping(String name,
                                 DomainCollection.Type type)
  {
    // _prefix and _mappingList come from the superclass, so its constructor must set them up
    // before the column names below are built; with a prefix of p, the first column is
    // p_check_privacy_ind.
    super(name, type);

    // Every mapping here uses DbMapping.Use.INPUT in both positions, so these columns are only
    // passed in.
    _mappingList
        .add(new DbBooleanMapping("checkPrivacyFlag",
                                  _prefix + "_check_privacy_ind",
                                  DbMapping.Use.INPUT,
                                  DbMapping.Use.INPUT,
                                  false));
    _mappingList
        .add(new DbBooleanMapping("privacyFlagValue",
                                  _prefix + "_check_privacy_val",
                                  DbMapping.Use.INPUT,
                                  DbMapping.Use.INPUT,
                                  false));
    _mappingList.add(new DbBooleanMapping(
        "checkDepartments",
        _prefix + "_check_department_ind",
        DbMapping.Use.INPUT,
        DbMapping.Use.INPUT,
        false));
    _mappingList.add(new DbBooleanMapping(
        "checkSystemRoles",
        _prefix + "_check_sys_role_ind",
        DbMapping.Use.INPUT,
        DbMapping.Use.INPUT,
        false));
    _mappingList.add(new DbBooleanMapping(
        "checkInstitutionRoles",
        _prefix + "_check_inst_role_ind",
        DbMapping.Use.INPUT,
        DbMapping.Use.INPUT,
        false));
  }
}
