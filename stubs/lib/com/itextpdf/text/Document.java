// Stand-in for iText's Document in this project: wraps an OpenPDF Document (A4, 36-point
// margins) so that a real PDF is written; only Images can be added.
package com.itextpdf.text;

public class Document {

    private final com.lowagie.text.Document delegate = new com.lowagie.text.Document();

    public Document() {
    }

    public void open() {
        delegate.open();
    }

    public void close() {
        delegate.close();
    }

    public Rectangle getPageSize() {
        return new Rectangle(delegate.getPageSize());
    }

    public float leftMargin() {
        return delegate.leftMargin();
    }

    public float rightMargin() {
        return delegate.rightMargin();
    }

    public boolean add(Element element) throws DocumentException {
        if (!(element instanceof Image)) {
            throw new DocumentException("The stand-in only adds images, not " + element);
        }
        try {
            return delegate.add(((Image) element).image());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    /** Stand-in only: the OpenPDF document, for PdfWriter in the pdf package. */
    public com.lowagie.text.Document getOpenPdfDocument() {
        return delegate;
    }
}
