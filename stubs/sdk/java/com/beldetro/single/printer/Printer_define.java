// Stand-in for the JQ label printer SDK: the printer models.
package com.beldetro.single.printer;

public class Printer_define {
    public enum PRINTER_MODEL { JLP351 }
}
