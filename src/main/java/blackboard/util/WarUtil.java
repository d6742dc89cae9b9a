package blackboard.util;

public class WarUtil
	extends ZipUtil
{
	/**
	 * The flag is static in ZipUtil, so constructing a WarUtil turns off name encoding for every
	 * later unzip.
	 */
	public WarUtil()
	{
	    // Entry file names are not encoded when unzipping.
	    _doEncodeFilenames = false;
	}
}
