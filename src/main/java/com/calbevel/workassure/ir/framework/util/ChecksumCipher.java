/*
 * Enciphers text into uppercase hex with a trailing checksum, and decodes or masks such text. Each
 * character is mixed with a key-stream byte derived from the passkey's schedule, and that
 * character is then fed back into every schedule word. For this reason bytes must be processed
 * strictly in order, and the encoding and decoding sides stay in step. Every public or checking
 * call builds a fresh CipherState from the passkey, so calls share no state. Decoding accepts a
 * value only when the last hex pair deciphers to the XOR of all decoded bytes.
 */
package com.calbevel.workassure.ir.framework.util;

public final class ChecksumCipher
{
	private static final char PAD_CHAR = ' ';
	private static final int MAX_CHAR_VALUE = ((1<<16) - 1);
	private static final int BYTE_MASK = ((1<<8) - 1);
	private static final int BYTE_RANGE = (BYTE_MASK + 1);

	/**
	 * Needs more than two characters, all uppercase hex. Lowercase hex fails isHex and returns
	 * false.
	 */
	private static boolean isValidChecksum(String cText, String passKey)
	{
		boolean retval = false;
		int len = cText.length();
		// if text length is under three, or it is not hex, then it
		// is definitely not an encrypted value
		if ( len > 2 && isHex(cText) )
		{
			CipherState c = new CipherState();
			initCipher(passKey, c);
			int checkSum = 0;
			int b;
			// Walks every pair except the last, which holds the checksum.
			for ( int i = 0; i < len - 2; i = i + 2 )
			{
				if ( "0123456789ABCDEF".indexOf(cText.charAt(i)) != -1 && "0123456789ABCDEF".indexOf(cText.charAt(i+1)) != -1 )
				{
					b = Integer.parseInt(cText.substring(i, i+2), 16);
					checkSum = checkSum ^ cipherByte(b, c);
				} else
				{
					return retval;
				}
			}
			// The checksum pair is deciphered last because the state has advanced through all data
			// bytes.
			b = Integer.parseInt(cText.substring(len-2), 16);
			if ( cipherByte(b, c) == checkSum ) retval = true;
		}
		return retval;
	}

	/**
	 * Two hex digits per character plus two for the checksum. Example: "AB" yields six digits, the
	 * last pair enciphering 0x41 ^ 0x42 = 0x03.
	 */
	public static String encrypt(String plainText, String passkey)
	{
		int i;
		int checkSum = 0;
		StringBuilder enText = new StringBuilder("");
		CipherState c = new CipherState();
		initCipher(passkey, c);
		char[] arr = plainText.toCharArray();
		for ( char ch : arr)
		{
			checkSum = checkSum ^ ch;
			i = checksumByte(ch, c);
			enText.append((i < 0x10) ? String.format("0%X", i) : String.format("%X", i));
		}
		i = checksumByte(checkSum, c);
		enText.append((i < 0x10) ? String.format("0%X", i) : String.format("%X", i));
		return enText.toString();
	}

	/**
	 * Returns cypherText unchanged unless it decodes with a matching checksum. A decoded value
	 * under 5 characters keeps its back half: "1234" becomes XX34 and "123" becomes X23. A
	 * 19-character card value shows 4 middle characters, at 11–14 if it starts with 3 and
	 * otherwise at 12–15. Other values under 20 keep their last four at the same length, and
	 * longer ones become 20 X's plus the last four.
	 */
	public static String maskValue(String cypherText, String passkey, Boolean cardFormat)
	{
		CipherState c = new CipherState();
		int i = 0, b, checkSum = 0, len = 0;
		String veryPlainText, retval;
		StringBuilder deText = new StringBuilder();
		len = cypherText.length();
		initCipher(passkey, c);
		ValueHolder x = new ValueHolder(cypherText);
		// if text length is under three, or it is not hex, then it
		// is definitely not an encrypted value
		if ( len > 2 && isHex(cypherText) )
		{
			for ( i = 0; i < len - 2; i = i + 2 )
			{
				if ( "0123456789ABCDEF".indexOf(cypherText.charAt(i)) != -1 && "0123456789ABCDEF".indexOf(cypherText.charAt(i+1)) != -1 )
				{
					b = Integer.parseInt(cypherText.substring(i, i+2), 16);
					b = cipherByte(b, c);
					checkSum = checkSum ^ b;
					deText.append((char) b);
				}
				else
				{
					break;
				}
			}

			if ( cipherByte(Integer.parseInt(cypherText.substring(cypherText.length()-2), 16), c) == checkSum )
			{
				x.markDecrypted();
				x.value = deText.toString();
			}
		}

		veryPlainText = x.value;
		len = veryPlainText.length();
		if (x.isDecrypted() == true)
		{
			if (len < 5)
			{
				retval = "XXXX" + veryPlainText.substring(len / 2);
				retval = retval.substring(retval.length() - len);
			}
			else if (cardFormat == true && len == 19)
			{
				if (veryPlainText.charAt(0) == '3')
					retval = "XXXXXXXXXXX" + veryPlainText.substring(11, 15) + "XXXX";
				else
					retval = "XXXXXXXXXXXX" + veryPlainText.substring(12, 16) + "XXX";
			}
			else if ("XXXXXXXXXXXXXXXXXXXX".length() > len)
			{
				retval = "XXXXXXXXXXXXXXXXXXXX".substring(0, len - 4);
				retval = retval + veryPlainText.substring(len - 4);
			}
			else
			{
				retval = "XXXXXXXXXXXXXXXXXXXX";
				retval = retval + veryPlainText.substring(len - 4);
			}
		}
		else
			retval = cypherText;
		return retval;
	}	
	
	/**
	 * A fresh state has rounds 1, so setRounds receives (1+1)*64-1 = 127. Indices 0 to 127 then
	 * use all 128 schedule slots.
	 */
	private static void initCipher(String key, CipherState c)
	{
		c.carry = 0;
		c.sum = 0;
		c.multiplier = 12119;
		c.addend = 939;
		setRounds(c, (c.rounds + 1) * 64 - 1);

		padAndLoadKey(key, c);
	}

	/**
	 * Accepts only uppercase digits; an empty string returns true.
	 */
	private static boolean isHex(String cText)
	{
		boolean retval = false;

		int max = cText.length();
		for ( int i = 0; i < max; i++ )
		{
			if ( "0123456789ABCDEF".indexOf(cText.charAt(i)) == -1 )
			{
				return false;
			}
		}
		retval = true;
		return retval;
	}

	private static void setRounds(CipherState c, int r)
	{
		// Any value outside 0 to 128 falls back to zero rounds.
		if ( r >= 0 && r <= 128 )
			c.rounds = r;
		else
			c.rounds = 0;
	}

	/**
	 * Pads with spaces and cuts to 256 characters, which gives 128 character pairs. Only the first
	 * 256 key characters matter.
	 */
	private static void padAndLoadKey(String key, CipherState c)
	{
		int max = 8 * 32;
		char[] arr = new char[max];
		for ( int i = 0; i < max; i++ ) arr[i] = PAD_CHAR;
		key = key + new String(arr);
		key = key.substring(0, max);
		loadKeyBytes(key, c);
	}
	
	/**
	 * Encoding side. It folds the 16-bit key-stream value to 8 bits by XOR of its low and high
	 * bytes, then feeds the plain byte back into the schedule.
	 */
	private static int checksumByte(int plainByte, CipherState c)
	{
		c.temp = 0;
		int cypherbyte = scrambleState(c.rounds, c) & MAX_CHAR_VALUE;
		xorKeyState(plainByte, c);
		cypherbyte = ((cypherbyte & BYTE_MASK) ^ (cypherbyte / BYTE_RANGE ));
		return (cypherbyte ^ plainByte);
	}

	/**
	 * Decoding side. It computes the same key stream, then feeds back the recovered plain byte,
	 * matching checksumByte's state update.
	 */
	private static int cipherByte(int cypherbyte, CipherState c)
	{
		c.temp = 0;
		int plainByte = scrambleState(c.rounds, c) & MAX_CHAR_VALUE;
		/* if the byte is negative, meaning that it was read as signed,
		 * add 256 to it */
		if ( cypherbyte < 0 ) cypherbyte = cypherbyte + BYTE_RANGE;

		cypherbyte = (plainByte & BYTE_MASK) ^ (plainByte / BYTE_RANGE ) ^ cypherbyte;

		xorKeyState(cypherbyte, c);
		return cypherbyte;
	}
	
	/**
	 * Recurses down to 0 first, so the schedule words are mixed in ascending order across n+1
	 * steps. Each step folds a word into temp and updates sum and carry under 16-bit masks, and
	 * the result is the XOR of all steps. In Java, & binds looser than +, so the whole sum is
	 * masked.
	 */
	private static int scrambleState(int n, CipherState c)
	{
		int u = 0;
		if ( n > 0 ) u = scrambleState(n - 1, c);
		c.temp = c.temp ^ c.keySchedule[n];
		c.sum = (c.multiplier * ((c.sum + n) & MAX_CHAR_VALUE) & MAX_CHAR_VALUE)
				+ (c.addend * c.temp & MAX_CHAR_VALUE) + c.carry & MAX_CHAR_VALUE;
		c.carry = c.temp * c.addend & MAX_CHAR_VALUE;
		c.temp = (c.temp * c.multiplier & MAX_CHAR_VALUE) + 1;
		return (u ^ (c.temp ^ c.sum));
	}

	private static void loadKeyBytes(String s, CipherState c)
	{
		// Entry i is char(2i)*256 + char(2i+1). Example: key "ab" gives 'a'*256+'b' for entry 0,
		// and the padding spaces give ' '*256+' ' for later entries.
		for ( int i = 0; i <= c.rounds; i++ )
		{
			c.keySchedule[i] = ((int) s.substring(i * 2, i * 2 + 1).charAt(0))
					* 256 + (int) s.substring(i * 2 + 1, i * 2 + 2).charAt(0);
		}
	}

	private static void xorKeyState(int b, CipherState c)
	{
		// Copies the byte into both halves, so 0x41 becomes 0x4141 before being XORed into every
		// schedule entry.
		int w = b * BYTE_RANGE + b;
		for ( int i = 0; i <= c.rounds; i++ )
		{
			c.keySchedule[i] = c.keySchedule[i] ^ w;
		}
	}
	
	/**
	 * Same decoding as maskValue, but it returns the undecrypted holder as soon as a pair is not
	 * hex. The caller's state is reinitialised first.
	 */
	private static ValueHolder decryptValue(String cypherText, String passkey, CipherState c)
	{        
        int i = 0, b, checkSum = 0;
        int len = cypherText.length();
        StringBuilder deText = new StringBuilder();
    
        initCipher(passkey, c);

        ValueHolder x = new ValueHolder(cypherText);
        // if text length is under three, or it is not hex, then it
        // is definitely not an encrypted value
        if (len > 2 && isHex(cypherText))
        {
            for (i = 0; i < len - 2; i = i + 2)
            {
    			if ( "0123456789ABCDEF".indexOf(cypherText.charAt(i)) != -1 && "0123456789ABCDEF".indexOf(cypherText.charAt(i+1)) != -1 )
    			{
					b = Integer.parseInt(cypherText.substring(i, i+2), 16);
					b = cipherByte(b, c);
					checkSum = checkSum ^ b;
					deText.append((char) b);
                }
                else
                    return x;
            }

            if(cipherByte(Integer.parseInt(cypherText.substring(len-2), 16), c) == checkSum)
            {
                x.markDecrypted();
               	x.value = deText.toString();
            }
        }
        return x;
    }
}
