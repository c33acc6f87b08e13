/*
 * Renders the PDF at the file path in the data extra, one page at a time, into an ImageView with
 * drag, pinch and double-tap zoom. onCreate builds the view, opens the file with PdfRenderer and
 * shows the first page only if that worked; below Android 5.0 it reports an error and finishes.
 * Gesture handlers change one shared Matrix and call draw, which posts a re-render of the open
 * page into its bitmap through that matrix. closePage releases the page and bitmap, and
 * closePdfRenderer, run on destroy, also releases the renderer and file.
 */
package com.elvelin.framework.cloud_sign;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.annotation.RequiresApi;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.util.ErrorReporter;
import com.shifeng.los.R;

import java.io.File;

public class PdfActivity extends SuperActivity {

    GestureDetector gestureDetector;
    ScaleGestureDetector scaleGestureDetector;

    public PdfRenderer pdfRenderer;
    public ParcelFileDescriptor fileDescriptor;
    public PdfRenderer.Page page;
    public ImageView img;
    public Canvas canvas;
    /**
     * Page-to-bitmap transform, created only once the file opens, so its null check in onCreate
     * also serves as the success flag.
     */
    private Matrix trans;
    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PdfRenderer needs API 21; older devices get a message and the activity finishes before
        // any view is built.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ErrorReporter.report("请使用安卓5.0以上版本查看");
            finish();
        } else {
            setStatusBarTrans(false);
            setContentView(getContentResId());
            initView();
            initPdfRendererAndSomeOther();
            // If opening failed, finish() has already been called and these fields can be null, so
            // no page is shown.
            if(fileDescriptor != null && pdfRenderer != null && trans != null) {
                initOther();
                showPage(0);
            }
        }
    }

    /**
     * Hook for subclasses, called only after the PDF opened and before the first page is shown.
     */
    protected void initOther() {
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void showPage(int index) {
        // Out-of-range indexes are ignored, so a document with no pages shows nothing.
        if (index >= 0 && index < pdfRenderer.getPageCount()) {
            // The previous page must be closed before openPage, since PdfRenderer allows one open
            // page at a time; its bitmap is recycled as well.
            closePage();
            initTranAndScale();
            page = pdfRenderer.openPage(index);
            // The bitmap takes the page's size in points, so an A4 page of 595 by 842 points gives
            // a 595 by 842 pixel bitmap.
            bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            draw();
        }
    }

    private void initTranAndScale() {
        trans.reset();
        // Each newly shown page starts unzoomed and unpanned.
        trans.setScale(1,1);
    }

    @Override
    public void onDestroy() {
        closePdfRenderer();
        super.onDestroy();
    }

    private void closePdfRenderer() {
        // The page is closed first so the renderer is never closed with a page still open.
        closePage();
        if(pdfRenderer != null) {
            pdfRenderer.close();
        }
        if(fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void closePage() {
        if(page != null) {
            page.close();
            page = null;
        }

        if(bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    private void initPdfRendererAndSomeOther() {
        File file = null;
        try {
            // A missing extra makes new File throw, landing in the same catch as an unreadable
            // file.
            file = new File(getIntent().getStringExtra("data"));
            fileDescriptor = ParcelFileDescriptor.open(file,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            trans = new Matrix();
        } catch (Exception e) {
            ErrorReporter.report("打开PDF文件失败，请重试");
            e.printStackTrace();
            // A file that fails to open is deleted from storage before the activity finishes.
            if(file != null) {
                try {
                    if(file.exists()) {
                        file.delete();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            finish();
        }
    }

    protected int getContentResId(){
        return R.layout.pdf_view;
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initView() {
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        img = findViewById(R.id.img);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are old position minus new, hence the negation; dragging 10
                // pixels right gives a distanceX of -10 and moves the page 10 to the right.
                trans.postTranslate(-distanceX, -distanceY);
                draw();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report scrolls and
                // double taps.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each double tap doubles the current zoom around the bitmap centre; this path
                // never zooms out.
                scale(2);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale(detector.getScaleFactor());
                return true;
            }
        });
        img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The non-short-circuit | feeds every event to both detectors, so pinch and drag
                // tracking both see the full gesture.
                return scaleGestureDetector.onTouchEvent(event) | gestureDetector.onTouchEvent(event);
            }
        });
    }

    private void scale(float scaleFactor) {
        // The pivot is the bitmap centre by integer division; for a 595 by 842 bitmap that is
        // (297, 421).
        trans.postScale(scaleFactor, scaleFactor,bitmap.getWidth() / 2,bitmap.getHeight() / 2);
        draw();
    }

    /**
     * Created on the main thread along with the activity, so each posted draw runs on the UI
     * thread after the current event.
     */
    Handler handler = new Handler();

    private void draw() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A posted draw can run after closePage has cleared the page, so it checks first.
                if(page != null) {
                    // Filling white first wipes the previous frame, since rendering paints over
                    // whatever the bitmap already holds.
                    canvas.drawColor(Color.WHITE);
                    page.render(bitmap, null, trans, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    img.setImageBitmap(bitmap);
                }
            }
        });

    }
}
