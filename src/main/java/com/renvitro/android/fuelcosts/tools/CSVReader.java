/*
 * Splits a character-separated text stream into rows of string fields, one line at a time. init
 * wraps the stream and sets the separator, then each getNextRow call reads a line and peels fields
 * off it through getNextItem, which shares the remaining text and an end-of-line flag with it
 * through instance fields. close releases the reader.
 */
package com.renvitro.android.fuelcosts.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVReader 
{
	private BufferedReader in;
	private String line = new String();
	private List<String> field;
	private char separator = Constants.DATA_CSV_SEPARATOR;
	private int linenum = 0;
	boolean endOfLine = false;
	
	public CSVReader() {	}
	
	public void init(InputStream inputStream, char csvSeparator) throws Exception
	{
		this.in = new BufferedReader(new InputStreamReader(inputStream));
		this.field = new ArrayList<String>();
		this.separator = csvSeparator;
	}
		
	/**
	 * Returns null at end of stream and an empty list for a blank line; the same list object is
	 * cleared and refilled on every call, so callers must copy a row they keep.
	 */
	public List<String> getNextRow() throws Exception 
    {
		field.clear();
		
        this.line = in.readLine();
        endOfLine = false;
        
        if (line == null)
        {
        	return null;
        }
        else if (line.length() == 0)
        {
        	return field;
        }
        
        while (true) 
        {
        	String nextItem = getNextItem();
            if (nextItem == null)
            {
            	break;
            }
            
            field.add(nextItem);
        }
        
        // Only non-blank lines are counted.
        linenum++;
        
        return field;
    }
	
	public int getLineNum()
    {
    	return linenum; 
    }
	
	/**
	 * Example with separator '|': "a||b" yields "a", then "" from the leading separator, then "b";
	 * "a|" yields "a" and then "" because the emptied line takes the length-zero branch below.
	 */
	private String getNextItem() 
    {
    	String s = null;
    	int i;
    	
    	if (endOfLine)
    	{
    		return null;
    	}
    	else if (line.length() == 0)
    	{
    		endOfLine = true;
    		return "";
    	}

    	try
    	{
    		if (line.charAt(0) == separator)
    		{
    			s = "";
    			line = line.substring(1);
    		}
    		else
    		{
    			i = line.indexOf(separator);
    			
    			if (i == -1)
    			{
    				s = line;
    				endOfLine = true;
    			}
    			else
    			{
    				s = line.substring(0, i);
    				line = line.substring(i+1);
    			}
    		}
    	}
    	catch (StringIndexOutOfBoundsException e)
    	{
    		s = "";
    		endOfLine = true;
    	}
    	
    	return s; 
    }
	
	public void close()
	{
		if ( this.in != null )
		{
			try { this.in.close(); } catch (IOException e) {}
		}
	}
}
