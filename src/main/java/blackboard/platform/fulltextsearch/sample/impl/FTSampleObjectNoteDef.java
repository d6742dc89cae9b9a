/*
 * Holds the column property that links a note to its parent sample object.
 */
package blackboard.platform.fulltextsearch.sample.impl;

import blackboard.data.IdentifiableDef;

public interface FTSampleObjectNoteDef extends IdentifiableDef {
    public static final String SAMPLE_OBJECT_PK1 = "ftSampleObjectPk";
}
