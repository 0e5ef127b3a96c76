/*
 * Turns strings into Base64 text of their bytes XORed with a repeating key, and back. XOR with the
 * same key undoes itself, so d reverses e.
 */
package com.renvitro.android.fuelcosts.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class EdUtils 
{
	
	 /**
     * Encodes a string in XOR+Base64 and returns the encoded string
     */
	public static String e(String line)
	{
		return Base64.encodeToString(xor(line.getBytes()), Base64.NO_WRAP);
	}
	
	/**
     * Decodes a XOR+Base64 string and returns the decoded string
     */
	public static String d(String line)
	{
		String value = null;
		
		try 
		{
			value = new String(xor(Base64.decode(line.getBytes(), Base64.DEFAULT)), "UTF-8");
		} 
		catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		
		return value;
	}
	
	private static byte[] xor(byte[] input)
	{
	    // Each byte uses key byte pos mod key length; with a 4-byte key, input byte 5 uses key
	    // byte 1.
	    byte[] output = new byte[input.length];
	    byte[] secret = Constants.BACKGROUND_SERVICE_XORK.getBytes();

	    int spos = 0;
	    
	    for (int pos = 0; pos < input.length; ++pos){
	        output[pos] = (byte) (input[pos] ^ secret[spos]);
	        spos++;
	        if (spos >= secret.length) {
	            spos = 0;
	        }
	    }
	    
	    return output;
	}
	
}
