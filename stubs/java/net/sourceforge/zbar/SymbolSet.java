// Stand-in for the ZBar Java binding's SymbolSet (net.sourceforge.zbar), which can't be had: the
// codes found by the last scan.
package net.sourceforge.zbar;

import java.util.ArrayList;

public class SymbolSet extends ArrayList<Symbol> {
}
