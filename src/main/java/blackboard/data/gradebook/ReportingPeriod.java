/*
 * Defines the reporting period enumeration on top of BbEnum, with four constants and UNKNOWN as
 * the default. toCategoryTitles maps a period's field name to the category titles it covers.
 * fromExternalString resolves a stored string back to a constant through BbEnum.
 */
package blackboard.data.gradebook;

import blackboard.base.BbEnum;

/**
 * The reporting period type analogous to course category.
 */
public final class ReportingPeriod extends BbEnum {
    /**
     * Private constructor so you can't instantiate a new ReportingPeriod
     * type.
     */
    private ReportingPeriod(final String fieldName) {
        super(fieldName);
    }

    public static String[] toCategoryTitles(final String fieldName) {
        String[] categoryTitles = null;
        // "All" expands to both exam titles, giving ["Midterm Exam", "Final Exam"]. Any other
        // name, known or not, comes back as a one-element array; for example, "Unknown" gives
        // ["Unknown"].
        if (fieldName.equals(ReportingPeriod.ALL.toFieldName())) {
            categoryTitles = new String[2];
            categoryTitles[0] = ReportingPeriod.MIDTERM.toFieldName();
            categoryTitles[1] = ReportingPeriod.FINAL.toFieldName();
        }
        else {
            categoryTitles = new String[1];
            categoryTitles[0] = fieldName;
        }

        return categoryTitles;
    }

    public static ReportingPeriod fromExternalString(final String externalString) throws IllegalArgumentException {
        return (ReportingPeriod) BbEnum.fromExternalString(externalString, ReportingPeriod.class);
    }

    public static final ReportingPeriod ALL = new ReportingPeriod("All");
    public static final ReportingPeriod MIDTERM = new ReportingPeriod("Midterm Exam");
    public static final ReportingPeriod FINAL = new ReportingPeriod("Final Exam");
    public static final ReportingPeriod UNKNOWN = new ReportingPeriod("Unknown");

    /**
     * DEFAULT must stay after UNKNOWN: static fields initialize in textual order, so moving it
     * above UNKNOWN would pass null to defineDefault.
     */
    public static final ReportingPeriod DEFAULT = (ReportingPeriod) defineDefault(UNKNOWN);
}
