// Stand-in for iText's Rectangle in this project: wraps an OpenPDF Rectangle and answers its width.
package com.itextpdf.text;

public class Rectangle {

    final com.lowagie.text.Rectangle delegate;

    Rectangle(com.lowagie.text.Rectangle delegate) {
        this.delegate = delegate;
    }

    public float getWidth() {
        return delegate.getWidth();
    }
}
