package blackboard.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class to support the conversion of other data types to byte array and vice-versa.
 */
public class ByteArrayAdapter 
{
	// Constants
	public static final int NUM_INT_BYTES = 4;

	/**
	 * Returns a byte array for the given int.
	 * 
	 * @param intValue int to convert to byte array
	 * @return byte array for the given int
	 */
	public static byte[] toByteArray(int intValue)
	{
		ByteArrayOutputStream	integerBytesStream	= null;
		DataOutputStream		dataStream			= null;
		byte[]					integerBytes		= null;

		try
		{
			// write integer to ByteArrayOutputStream
			integerBytesStream = new ByteArrayOutputStream(NUM_INT_BYTES);
			dataStream = new DataOutputStream(integerBytesStream);
			// Big-endian: 258 becomes {0, 0, 1, 2}, always four bytes.
			dataStream.writeInt(intValue);
			integerBytes = integerBytesStream.toByteArray();
		}
		catch(IOException ioException)
		{
			return null;
		}

		return integerBytes;
	}
	
	/**
	 * Returns an int representation of the byte array.
	 * 
	 * @param unpaddedBytes byte array
	 * @return int representation of the byte array
	 */
	public static int toInt(byte[] unpaddedBytes)
	{
		ByteArrayInputStream	byteInputStream	= null;
		DataInputStream			dataInputStream	= null;
		int						intValue		= 0;
		
		// Validate argument.
		if(unpaddedBytes.length > NUM_INT_BYTES)
		{
			throw new IllegalArgumentException();
		}

		try
		{
			// read integer from ByteArrayInputStream
			byteInputStream = new ByteArrayInputStream(unpaddedBytes);
			dataInputStream = new DataInputStream(byteInputStream);
			intValue = dataInputStream.readInt();
		}
		catch(IOException ioException)
		{
			throw new IllegalStateException();
		}

		return intValue;
	}

	/**
	 * Pads the given byte array to be of the given length.
	 * 
	 * @param unpaddedBytes byte array to pad
	 * @param paddedLength length of the padded length
	 * @return padded byte array
	 */
	public static byte[] pad(byte[] unpaddedBytes, int paddedLength)
	{
		byte[] paddedBytes = null;
		int unpaddedLength = unpaddedBytes.length;
		
		// An equal length returns the input array itself, not a copy.
		if(unpaddedLength == paddedLength)
		{
			return unpaddedBytes;
		}
		else
		{
			// Allocate memory for the returned value and copy original bytes over.
			paddedBytes = new byte[paddedLength];
			// A longer length appends zeros, e.g. {1,2,3} to 6 gives {1,2,3,0,0,0}; a shorter one
			// truncates.
			for(int i=0; i<paddedLength; i++)
			{
				if(i<unpaddedLength)
				{
					paddedBytes[i] = unpaddedBytes[i];
				}
				else
				{
					paddedBytes[i] = (byte)0;
				}
			}
		}

		return paddedBytes;
	}

	/**
	 * Unpads the given byte array by returning a copy that is of
	 * the given length.
	 * 
	 * @param paddedBytes byte array to unpad
	 * @param unpaddedLength length of the unpadded length
	 * @return unpadded byte array
	 */
	public static byte[] unpad(byte[] paddedBytes, int unpaddedLength)
	{
		// Validate argument.
		if( null == paddedBytes || paddedBytes.length == 0 )
		{
			throw new IllegalArgumentException();
		}
		
		byte[] integerBytes = new byte[unpaddedLength];
		// Copies the first unpaddedLength bytes, so paddedBytes.length must be at least
		// unpaddedLength.
		for(int i=0; i<unpaddedLength; i++)
		{
			integerBytes[i] = paddedBytes[i];
		}
		
		return integerBytes;
	}

	/**
	 * Returns the padded length of the given byte array such that it
	 * is a multiple of the given block size.
	 * 
	 * @param unpaddedBytes byte array whose padded length is to be returned
	 * @param blockSize block size the padded length must be a multiple of
	 * @return padded length of the byte array
	 */
	public static int getPaddedLength(byte[] unpaddedBytes, int blockSize)
	{
		int unpaddedLength	= unpaddedBytes.length;
		int bytesModulo		= unpaddedLength%blockSize;
		int	paddedLength	= -1;
		
		if(bytesModulo == 0)
		{
			paddedLength = unpaddedLength;
		}
		else
		{
			// Validate argument.
			if(bytesModulo <= 0)
			{
				throw new IllegalArgumentException();
			}
			// Rounds up to the next multiple: 5 bytes with blockSize 8 gives 8, 9 bytes gives 16.
			// A zero blockSize throws ArithmeticException at the modulo above.
			paddedLength = unpaddedLength + (blockSize - unpaddedLength%blockSize);
		}
		
		return paddedLength;
	}
}
