/*
 * Maps the default locale's language to an index: 1 for codes ending "zh", else 0.
 */
package com.beldetro.single.printer.util;

import java.util.Locale;

public class Language {
	
	public static int GetIndex(){
		String language 	= Locale.getDefault().getLanguage();
		boolean isChinese  	= (!language.endsWith("en") && language.endsWith("zh"));
		return (isChinese ? 1 : 0);
	}
	
}
