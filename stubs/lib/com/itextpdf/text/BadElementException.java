// Stand-in for iText's BadElementException in this project: thrown by Image.getInstance when
// OpenPDF cannot make an image of the file.
package com.itextpdf.text;

public class BadElementException extends DocumentException {

    public BadElementException(Exception cause) {
        super(cause);
    }
}
