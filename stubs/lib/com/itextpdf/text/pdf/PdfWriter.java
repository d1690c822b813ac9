// Stand-in for iText's PdfWriter in this project: attaches an OpenPDF PdfWriter to the wrapped
// OpenPDF document, which writes the PDF to the stream.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {

    private final com.lowagie.text.pdf.PdfWriter delegate;

    private PdfWriter(com.lowagie.text.pdf.PdfWriter delegate) {
        this.delegate = delegate;
    }

    public static PdfWriter getInstance(Document document, OutputStream os) throws DocumentException {
        try {
            return new PdfWriter(com.lowagie.text.pdf.PdfWriter.getInstance(document.getOpenPdfDocument(), os));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
