/*
 * Converts between Java ints and four-byte forms whose lowest byte comes first, reorders bytes and
 * character pairs, and builds strings from fixed fragments through small static helpers. The int
 * and byte methods are inverses of each other: intToOppositeEndianBytes writes the low byte first,
 * and toInt and fourBytesToOppositeEndianInt read it back in the same order.
 */
package com.ralrerix.webapi;

class EndianLib
{
    static int fourBytesToOppositeEndianInt( byte b0, byte b1, byte b2, byte b3 )
    {
        // Each byte is masked with 0xFF before shifting so that a negative byte does not
        // sign-extend over the higher bytes; b0 becomes the lowest byte, so 0x01, 0x00, 0x00, 0x00
        // gives 1.
        int i = (((int) b3) & 0xff) << 24 |
                (((int) b2) & 0xFF) << 16 |
                (((int) b1) & 0xFF) << 8 |
                (((int) b0) & 0xFF);

        return(i);
    }

 
    static int toInt( byte[] returnBytes, int beginOffset)
    {
        // Reads the four bytes at beginOffset, lowest first; if fewer than four bytes remain from
        // there, it throws ArrayIndexOutOfBoundsException.
        int i = (((int) returnBytes[beginOffset + 3]) & 0xFF) << 24 |
        (((int) returnBytes[beginOffset + 2]) & 0xFF) << 16 |
        (((int) returnBytes[beginOffset + 1]) & 0xFF) << 8  |
        (((int) returnBytes[beginOffset])     & 0xFF)  ; 

        return(i);
    
    }
    
    
    static byte[] intToOppositeEndianBytes(int i)
    {
    
        byte[] bytes = new byte[4];
    
        // Casting to byte keeps the low eight bits of each shift, so 0x01020304 becomes 04, 03,
        // 02, 01.
        bytes[0] = (byte) i;
        bytes[1] = (byte) (i >> 8);
        bytes[2] = (byte) (i >> 16);
        bytes[3] = (byte) (i >> 24);
        return(bytes);
    
    }


      
    /**
     * rev_str32 reverses the order of the two-character pairs within each of the
     * four 8-character groups of the string.
     * The string passed in must have at least 32 characters.
     */
    static String rev_str32(String src)
    {
        StringBuffer dst = new StringBuffer();
    
        // Each of the four 8-character groups is rebuilt from its last pair to its first, so a
        // group ABCDEFGH becomes GHEFCDAB; characters after the 32nd are dropped.
        for ( int i = 0; i < 4; i++ )
        {
            for ( int x = 3; x >= 0; x-- )
            {
                dst.append(src.charAt((i * 8) + (x * 2)));
                dst.append(src.charAt((i * 8) + (x * 2) + 1));
            }
        }
        return (dst.toString());
    }
    



	/**
	 * Swap the endian of four bytes starting at the given offset.
	 * 
	 * @param aBytes byte array to swap four bytes in
	 * @param iOffset offset to begin swap in byte array
	 */
	static void swapEndianOfFourBytes(byte[] aBytes, int iOffset)
	{	
		// A negative offset, or one that leaves fewer than four bytes, leaves the array unchanged
		// and raises no error.
		if (iOffset >= 0 && iOffset + 4 <= aBytes.length)
		{
			byte hold = aBytes[iOffset];

			aBytes[iOffset] = aBytes[iOffset + 3];
			aBytes[iOffset + 3] = hold;
			
			hold = aBytes[iOffset + 1];
	
			aBytes[iOffset + 1] = aBytes[iOffset + 2];
			aBytes[iOffset + 2] = hold;
		}
	}
   
	static  int switchIntEndian (int value)
	{
		// The unsigned shifts stop the sign bit from spreading, so 0x11223344 becomes 0x44332211
		// and 0x80000000 becomes 0x00000080.
		return ((value&0xFF) << 24) | ((value&0xFF00) << 8) | ((value&0xFF0000) >>> 8) | (value >>> 24);
	}
	
	static String getEndianConversionConstant()
	{
	
	 	// Appends the helper results in a fixed order, so changing any helper below, or the
	 	// arguments passed to it, changes the returned string.
	 	String str = "";
	 	str = str + rev_str256("sdf");
	 	str = str + obtainEndianSetting(28);
	 	String shiftReturnVal  = expandEndianString("k");
	 	str = str + shiftReturnVal;
	 	str = str + convertInt30(31);
	 	shiftReturnVal  = swapBytes("k", "j", "9", "e");
	 	str = str + shiftReturnVal;
	 	
	 	str = str + buildInt(83, 90);
	 	shiftReturnVal  = swapBytes("j", "k", "m");
	 	str = str + shiftReturnVal;
	 	str = str + "89";
	 	return str;
  }



	static String getReverseEndianConversionConstant()
	{
	
	 	String str = "";
	 	str = str + rev_str512("kor") + "0";
	 	str = str + obtainEndianSetting(507327);
	 	String shiftReturnVal  = reswapBytes("F", "E", "C");
	 	str = str + shiftReturnVal;
	 	str = str + convertInt2(27);
	 	shiftReturnVal  = getVectorConversionConstant();
	 	str = str + shiftReturnVal;
	 	str = str + buildConst(6, 49);
	 	shiftReturnVal  = getSquares(7);
	 	str = str + shiftReturnVal;
		str = str + getOpenConstant(71);
	 	return str;
  	}
	

	static String getOpenConstant(int n)
	{
	    return "F" +n+ "AC";
	}


	static String getSquares(int n)
	{
	    return "E" + String.valueOf((n))  + String.valueOf((n) * (n));
	}

	static String buildConst(int a, int b)
	{
	    return "A0" + a + "C" + b;
	}

	static String getVectorConversionConstant()
	{
	    return "deb358";
	}

	static int buildInt(int a, int b)
	{
	    return a + b * 100;
	}

	static String reswapBytes(String a, String b, String c)
	{
	    return a + b + c + a;
	}
	
	static String swapBytes(String a, String b, String c)
	{
	    return a + b + c + b;
	}
	
	static String  swapBytes(String a, String b, String c, String d)
	{
	    return a + b + c + a + d;
	}
	
	static  int convertInt30(int in)
	{
	    return in * 30;
	}

	static  int convertInt2(int in)
	{
	    return in * 2;
	}

	static String expandEndianString(String aString)
	{

	    return aString + "d" + aString;
	}
	

	static int obtainEndianSetting(int nInfo)
	{
	    return 9000 + nInfo;
	}
	
	static String rev_str256(String str)
	{
	  return  String.valueOf('i') + 'o'+ 'e';  
	}
	

	static String rev_str512(String str)
	{
	  return  String.valueOf('j') + 'l'+ 'm';
	}

	
}
