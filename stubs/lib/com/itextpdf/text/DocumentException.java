// Stand-in for iText's DocumentException in this project: the checked exception of the
// iText stand-ins; OpenPDF's (unchecked) DocumentException is wrapped into it.
package com.itextpdf.text;

public class DocumentException extends Exception {

    public DocumentException(String message) {
        super(message);
    }

    public DocumentException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
