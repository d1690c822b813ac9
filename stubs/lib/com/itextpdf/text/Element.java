// Stand-in for iText's Element in this project: the alignment constants, with OpenPDF's values
// so they are handed on unchanged.
package com.itextpdf.text;

public interface Element {

    int ALIGN_CENTER = com.lowagie.text.Element.ALIGN_CENTER;

    int ALIGN_TOP = com.lowagie.text.Element.ALIGN_TOP;
}
