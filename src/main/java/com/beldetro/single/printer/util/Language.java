/*
 * Maps the default locale's language to an index: 1 for codes ending "zh", else 0.
 */
package com.beldetro.single.printer.util;

import java.util.Locale;

public class Language {
	
	public static int GetIndex(){
		String str 	= Locale.getDefault().getLanguage();
		boolean r  	= (!str.endsWith("en") && str.endsWith("zh"));
		return (r ? 1 : 0);
	}
	
}
