package blackboard.util;

import blackboard.platform.intl.LocalizationUtil;

import java.text.NumberFormat;

/**
 * Utility class for various localized data manipulations (numbers, dates, units).
 */
public class UnitUtil
{
    /**
     * Gets a localized number used to represent a general-purpose integer.
     *
     * @param value
     *            The integer value to localize.
     * @return A number formatted for the current locale.
     */
    public static String toLocalizedInteger(final long value)
    {
    	// Looked up on every call, so the format follows whatever locale LocalizationUtil reports
    	// at that moment.
    	final NumberFormat NUMBER_FORMAT = LocalizationUtil.getNumberFormat();
    	
        return NUMBER_FORMAT.format(value);
    }

    /**
     * Gets a localized number used to represent a byte value as kilobytes.
     *
     * @param bytes
     *            The byte value to localize (as kilobytes).
     * @return A number formatted for the current locale.
     * @see #toUnitbytes(long)
     */
    public static String toKilobytes(final long bytes)
    {
    	final NumberFormat NUMBER_FORMAT = LocalizationUtil.getNumberFormat();
        final String GENERAL_UNIT_KILOBYTES = LocalizationUtil.getBundleString("common", "common.file_size.kilobytes");
    	
        if (bytes < 0) {
            // Negative sizes show as "? " followed by the unit.
            return "? " + GENERAL_UNIT_KILOBYTES;
        }
        long kbytes = bytes / 1024; // bytes will never be bigger than 2^63-1
        // Bit 512 is set exactly when bytes % 1024 is at least 512, which rounds half up. Any size
        // from 1 to 1023 shows as 1, so a non-empty file never reads 0. Examples: 1535 gives 1,
        // 1536 gives 2, 0 gives 0.
        if ((bytes & 512L) != 0 || (bytes > 0 && bytes < 1024L)) {
            // remainder is at least half a kilobyte, OR 0 < bytes < 1024
            kbytes++; // need to round up
        }

        // No space goes between the number and the unit here, unlike in toUnitbytes.
        return NUMBER_FORMAT.format(kbytes) + GENERAL_UNIT_KILOBYTES;
    }

    /**
     * Gets a localized number used to represent a byte value as kilobytes,
     * megabytes, gigabytes, or terabytes.
     *
     * @param bytes
     *            The byte value to localize.
     * @return A number formatted for the current locale.
     */
    public static String toUnitbytes(final long bytes)
    {
        final NumberFormat NUMBER_FORMAT = LocalizationUtil.getNumberFormat();
    	
        final String GENERAL_UNIT_KILOBYTES = LocalizationUtil.getBundleString("common", "common.file_size.kilobytes");
        final String GENERAL_UNIT_MEGABYTES = LocalizationUtil.getBundleString("common", "common.file_size.megabytes");
        final String GENERAL_UNIT_GIGABYTES = LocalizationUtil.getBundleString("common", "common.file_size.gigabytes");
        final String GENERAL_UNIT_TERABYTES = LocalizationUtil.getBundleString("common", "common.file_size.terabytes");

        if (bytes < 0) {
            return "? " + GENERAL_UNIT_KILOBYTES;
        }

        String sUnits;
        long lUnits;
        // Picks the largest binary unit the size reaches. Anything under 1 MB, even a few bytes,
        // is shown in kilobytes.
        if (bytes < 1048576L) { // One MB in bytes.
            sUnits = GENERAL_UNIT_KILOBYTES;
            lUnits = 1024L; // One KB in bytes
        } else if (bytes < 1073741824L) { // One GB in bytes.
            sUnits = GENERAL_UNIT_MEGABYTES;
            lUnits = 1048576L; // One MB in bytes
        } else if (bytes < 1099511627776L) { // One TB in bytes.
            sUnits = GENERAL_UNIT_GIGABYTES;
            lUnits = 1073741824L; // One GB in bytes
        } else {
            sUnits = GENERAL_UNIT_TERABYTES;
            lUnits = 1099511627776L; // One TB in bytes
        }
        // Example: 1572864 bytes is 1.5 MB. How many fraction digits are shown depends on
        // NUMBER_FORMAT.
        double d = ((double) bytes) / ((double) lUnits);
        return NUMBER_FORMAT.format(d) + " " + sUnits;
    }
}
