/*
 * Maps scale symbols to rows of the gradebook_symbol table. Each row stores the symbol text, an
 * absolute translation, lower and upper bounds as floats, and the id of the scale it belongs to.
 * The static block fills MAP once, when the class loads.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.gradebook.impl.OutcomeDefinitionScale;
import blackboard.data.gradebook.impl.OutcomeDefinitionScaleSymbol;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbFloatMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

public class OutcomeDefinitionScaleSymbolDbMap
{
  /**
   * A plain DbBbObjectMap, so every row loads as OutcomeDefinitionScaleSymbol, with no choice of
   * class by type.
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(OutcomeDefinitionScaleSymbol.class, "gradebook_symbol");

  static
  {
    MAP.addMapping(new DbIdMapping("id", OutcomeDefinitionScaleSymbol.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));

    // ScaleId is the column the persister sets before saving each symbol, so it ties a symbol to
    // its scale's pk1.
    MAP.addMapping(new DbIdMapping("ScaleId", OutcomeDefinitionScale.DATA_TYPE, "gradebook_translator_pk1", Use.INPUT,
        Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("Symbol", "symbol", Use.INPUT, Use.INPUT, false, true));

    MAP.addMapping(new DbFloatMapping("AbsoluteTranslation", "absolute_translation", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbFloatMapping("LowerBound", "lower_bound", Use.INPUT, Use.INPUT, false));

    MAP.addMapping(new DbFloatMapping("UpperBound", "upper_bound", Use.INPUT, Use.INPUT, false));

  }
}
