/*
 * Extends the domain collection mapping with three more column mappings, two boolean and one
 * integer, whose column names are built by appending a fixed suffix to the inherited _prefix.
 */
package blackboard.platform.security.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.DomainCollection;

/**
 * Base class for AdminObject collections.
 */
public abstract class AdminObjectCollectionDbMapping extends DomainCollectionDbMapping
{
  /**
   * Initializes the mapping.
   * @param name
   * @param type
   */
  public AdminObjectCollectionDbMapping(String name,
                                        DomainCollection.Type type)
  {
    // Java runs this call before the lines below, which read the _prefix and _mappingList it
    // leaves behind.
    super(name, type);

    // Property "checkRowStatus" maps to the column _prefix + "_check_row_status_ind"; with a
    // prefix of "abc" the column is "abc_check_row_status_ind".
    _mappingList.add(new DbBooleanMapping("checkRowStatus",
                                          _prefix + "_check_row_status_ind",
                                          DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT,
                                          false));
    // The one integer mapping of the three, placed between the two boolean flags.
    _mappingList.add(new DbIntegerMapping("rowStatusValue",
                                          _prefix + "_check_row_status_val",
                                          DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT,
                                          false));
    // Added last, so any mapping a subclass adds after calling this constructor comes after these
    // three in _mappingList.
    _mappingList.add(new DbBooleanMapping("checkDataSource",
                                          _prefix + "_check_data_source_ind",
                                          DbMapping.Use.INPUT,
                                          DbMapping.Use.INPUT,
                                          false));

    
  }
}
