package blackboard.persist.impl.mapping;

import blackboard.db.BbDatabase;

/**
 * 
 * A DbMapping that returns a constant.
 */
public interface LiteralDbMapping
{
    /**
     * Literal values may differ per database, hence the handle.
     */
    String[]    getLiteralValues(BbDatabase database);
}
