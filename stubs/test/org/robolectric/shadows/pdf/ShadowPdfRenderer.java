// A plain stand-in for the Android PDF renderer under Robolectric (the real one fails on SDK 35
// there), handing reading and drawing to Apache PDFBox. Registered in
// src/test/resources/robolectric.properties (shadows=<fully qualified class names, comma separated>).
package org.robolectric.shadows.pdf;

import android.graphics.*;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
  static { System.setProperty("java.awt.headless", "true"); }
  @RealObject PdfRenderer real;
  PDDocument doc;
  PDFRenderer pdf;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
    // The stream is left open: closing it would close the caller's descriptor.
    byte[] bytes = new FileInputStream(fd.getFileDescriptor()).readAllBytes();
    try {
      doc = Loader.loadPDF(bytes); // IOException for a non-PDF, as the real one
    } catch (InvalidPasswordException e) {
      throw new SecurityException("password required or incorrect password", e);
    }
  }

  @Implementation protected int getPageCount() { return doc.getNumberOfPages(); }

  @Implementation
  protected PdfRenderer.Page openPage(int i) {
    if (i < 0 || i >= getPageCount()) throw new IllegalArgumentException("Invalid page index");
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, i));
  }

  @Implementation
  protected void close() {
    try { doc.close(); } catch (IOException ignored) { }
  }

  @Implementation protected void finalize() { }

  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    ShadowPdfRenderer owner;
    int index;
    Bitmap image; // the page rendered once at 72 dpi

    @Implementation
    protected void __constructor__(PdfRenderer r, int i) { owner = Shadow.extract(r); index = i; }

    @Implementation protected int getIndex() { return index; }
    @Implementation protected int getWidth() { return size(true); }
    @Implementation protected int getHeight() { return size(false); }

    // Points, as PDFBox draws it: crop box (media box when absent), turned by /Rotate.
    int size(boolean width) {
      PDPage p = owner.doc.getPage(index);
      PDRectangle b = p.getCropBox();
      return Math.round(width == (p.getRotation() % 180 == 0) ? b.getWidth() : b.getHeight());
    }

    @Implementation
    protected void render(Bitmap dest, Rect clip, Matrix m, int mode) {
      if (image == null) {
        try {
          if (owner.pdf == null) owner.pdf = new PDFRenderer(owner.doc);
          // ARGB leaves uncovered areas transparent, drawn over what the bitmap holds, as on device
          BufferedImage bi = owner.pdf.renderImage(index, 1f, ImageType.ARGB);
          int w = bi.getWidth(), h = bi.getHeight();
          image = Bitmap.createBitmap(bi.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
          throw new IllegalStateException(e);
        }
      }
      Canvas c = new Canvas(dest);
      RectF area = clip != null ? new RectF(clip) : new RectF(0, 0, dest.getWidth(), dest.getHeight());
      if (clip != null) c.clipRect(clip);
      if (m == null) { // as the real one: no transform stretches the page over the clip or bitmap
        m = new Matrix();
        m.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), area, Matrix.ScaleToFit.FILL);
      }
      c.drawBitmap(image, m, null);
    }

    @Implementation
    protected void close() {
      if (image != null) image.recycle();
      image = null;
    }

    @Implementation protected void finalize() { }
  }
}
