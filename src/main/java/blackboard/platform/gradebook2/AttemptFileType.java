/*
 * Maps each attempt file kind to a lowercase folder name and an uppercase database code.
 */
package blackboard.platform.gradebook2;

import blackboard.persist.impl.mapping.EnumValueMapping;

@EnumValueMapping(values = {"S", "C", "N"})
public enum AttemptFileType {

    STUDENT("s"), INSTRUCTOR_COMMENTS("c"), INSTRUCTOR_NOTES("n");

    private String folderName;

    AttemptFileType(String folderName) {

        this.folderName = folderName;
    }

    public String getFolderName() {

        return folderName;
    }

    public String getDBName() {

        // For example, STUDENT's "s" yields "S", which matches the first EnumValueMapping value.
        return folderName.toUpperCase();
    }

}
