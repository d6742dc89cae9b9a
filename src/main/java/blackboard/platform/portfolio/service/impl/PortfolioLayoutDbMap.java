/*
 * Maps PortfolioLayout to the prtfl_layout table, taking each column name from the nested
 * PortfolioLayoutDbColumns enum instead of repeating string literals. The static block registers
 * the key plus layoutId, imageUrl, cssUrl, title and description, each reading the enum's name
 * field. Renaming a column in the enum therefore changes the mapping in one place.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;

public class PortfolioLayoutDbMap {

  /** The mapping */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioLayout.class, "prtfl_layout");

    static {
        // The key is tagged with PortfolioLayout.DATA_TYPE, so ids loaded
        // through this map carry the layout type.
        MAP.addMapping(new DbIdMapping("id", PortfolioLayout.DATA_TYPE, PortfolioLayoutDbColumns.PK1.name, DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("layoutId", PortfolioLayoutDbColumns.LAYOUT_ID.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("imageUrl", PortfolioLayoutDbColumns.IMAGE_URL.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // cssUrl is the only string mapping here built without the trailing true argument that the
        // other four pass.
        MAP.addMapping(new DbStringMapping("cssUrl", PortfolioLayoutDbColumns.CSS_URL.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("title", PortfolioLayoutDbColumns.TITLE.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("description", PortfolioLayoutDbColumns.DESCRIPTION.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    }
    
    /**
     * Each constant stores the table column name it stands for, passed to the constructor.
     */
    public enum PortfolioLayoutDbColumns
    {
      PK1("pk1"), DTCREATED("dtcreated"), DTMODIFIED("dtmodified"), LAYOUT_ID("layout_id"), TITLE("title"), DESCRIPTION("description"), IMAGE_URL("image_url"), CSS_URL("css_url");
      
      /**
       * The field is public and final, so the static block reads it directly, and getName returns
       * the same value.
       */
      public final String name;
      
      PortfolioLayoutDbColumns(String iColumnName)
      {
        name = iColumnName;
      }

      public String getName()
      {
        return name;
      }
    }

}
