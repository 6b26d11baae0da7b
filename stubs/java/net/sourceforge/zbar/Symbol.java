// Stand-in for the ZBar Java binding's Symbol (net.sourceforge.zbar), which can't be had: one
// code found in an image.
package net.sourceforge.zbar;

public class Symbol {
    private final String data_;

    Symbol(String data) {
        data_ = data;
    }

    public String getData() {
        return data_;
    }
}
