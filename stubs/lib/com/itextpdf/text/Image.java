// Stand-in for iText's Image in this project: wraps an OpenPDF Image read from a JPEG or PNG
// file; scaling and alignment are handed on to it.
package com.itextpdf.text;

import java.io.IOException;
import java.net.MalformedURLException;

public class Image extends Rectangle implements Element {

    private Image(com.lowagie.text.Image delegate) {
        super(delegate);
    }

    public static Image getInstance(String filename) throws BadElementException, MalformedURLException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(filename));
        } catch (com.lowagie.text.BadElementException e) {
            throw new BadElementException(e);
        }
    }

    public void scalePercent(float percent) {
        image().scalePercent(percent);
    }

    public void setAlignment(int alignment) {
        image().setAlignment(alignment);
    }

    com.lowagie.text.Image image() {
        return (com.lowagie.text.Image) delegate;
    }
}
