/*
 * Maps PortfolioFolder to the prtfl_folder table: key, parent folder, owning user, title, and
 * creation and modification dates. The parent is stored as another PortfolioFolder id in
 * parent_pk1, which gives each folder its direct parent. The loader's hierarchy queries do not
 * read this column; they use a separate ancestor and descendant table.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioFolder;

public class PortfolioFolderDbMap {

  /** The mapping */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioFolder.class, "prtfl_folder");
    static {
        MAP.addMapping(new DbIdMapping("id", PortfolioFolder.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // parentId is typed as PortfolioFolder.DATA_TYPE because it refers to a row of this same
        // table.
        MAP.addMapping(new DbIdMapping("parentId", PortfolioFolder.DATA_TYPE, "parent_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("userId", User.DATA_TYPE, "users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("title", "title", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DateCreatedMapping());
        MAP.addMapping(new DateModifiedMapping());
    }

}
