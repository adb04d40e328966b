/*
 * Text helpers: one increments the trailing decimal number of a string while keeping its width,
 * and one reads a whole stream into a String.
 */
package com.beldetro.single.printer.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class StringUtils {
    
/**
 * 自动加1
 */
    
    public static String AutoIncrease( String src){
    	String dststr = null; 
        if(src == null){ 
            dststr = null; 
        } else { 
            int strlen = 0; 
            // Counts trailing ASCII digits ('0'..'9') from the end; the first non-digit stops the
            // scan, and a string with none is returned unchanged.
            for(int i=src.length()-1; i >=0; i--){ 
                char ch = src.charAt(i); 
                if(ch < '0' || ch > '9'){ 
                    break; 
                } 
                strlen++; 
            } 
            if(strlen != 0) { 
                // At most 18 digits are taken so the value fits in a long; for example, "A0099"
                // splits into "A" and "0099".
                if(strlen > 18){ 
                    strlen = 18; 
                } 
                String strhdr = src.substring(0, src.length()-strlen); 
                String strnum = src.substring(src.length() - strlen); 
                strlen = strnum.length();
                Long   strval = Long.parseLong(strnum); 
                strval++; 
                // Zero-padded to the original width, so "0099" becomes "A0100"; the width is only
                // a minimum, so "99" becomes "100".
                dststr = String.format( Locale.US, strhdr+"%0"+strlen+"d", strval); 
            } else { 
                dststr = src; 
            } 
        } 
        return dststr; 
    }  
	
	
	
/**
 * InputStream to String
 */
    public static String genStringFromInputStream(InputStream is) {
        String result=null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] content = new byte[1024];
            int size = 0;
            while ((size = is.read(content)) != -1) {
                baos.write(content, 0, size);
            }
            // Decodes with the platform default charset; on IOException the method returns null.
            result = new String(baos.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }	
}
