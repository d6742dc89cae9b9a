/*
 * Represents one link between an ancestor id and a descendant id with an integer distance, keeping
 * all three values in the inherited attribute map under string keys and reporting DATA_TYPE as its
 * type.
 */
package blackboard.platform.portfolio;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class XPrtflFolder extends BbObject
{
    public static final DataType DATA_TYPE = new DataType(XPrtflFolder.class);

    /**
     * Starts both ids as Id.UNSET_ID and the distance as null, so every key is present in the
     * attribute map before any setter runs.
     */
    public XPrtflFolder()
    {
        setAncestorId(Id.UNSET_ID);
        setDescendantId(Id.UNSET_ID);
        setDistance(null);
    }

    public Id getAncestorId() {
        return _bbAttributes.getSafeId("ancestorId");
    }

    public void setAncestorId(Id ancestorId) {
        _bbAttributes.setId("ancestorId", ancestorId);
    }

    public Id getDescendantId() {
        return _bbAttributes.getSafeId("descendantId");
    }

    public void setDescendantId(Id descendantId) {
        _bbAttributes.setId("descendantId", descendantId);
    }

    public Integer getDistance() {
        return _bbAttributes.getSafeInteger("distance");
    }

    public void setDistance(Integer distance) {
        _bbAttributes.setInteger("distance", distance);
    }

    @Override
    public DataType getDataType() {
        return DATA_TYPE;
    }
}
