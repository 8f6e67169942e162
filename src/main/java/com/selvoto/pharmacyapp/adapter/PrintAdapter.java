/*
 * Hands an existing file to the Android print framework unchanged. The framework calls onLayout
 * first, which reports one document with no page count and marks the content as changed. It then
 * calls onWrite, which streams the file's bytes into the descriptor the framework supplies. The
 * file given to the constructor is the only state and is opened again on every write.
 */
package com.selvoto.pharmacyapp.adapter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class PrintAdapter extends PrintDocumentAdapter {

    /**
     * Source whose raw bytes become the printed document; it is opened fresh on each onWrite call.
     */
    File mFile;

    public PrintAdapter(File file) {
        mFile = file;
    }

    /**
     * Copies the whole file whatever page ranges are requested, so it reports ALL_PAGES as
     * written. Any exception while opening or copying becomes onWriteFailed with the exception's
     * message.
     */
    @Override
    public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor parcelFileDescriptor, CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {

        InputStream input = null;
        OutputStream output = null;

        try {
            input = new FileInputStream(mFile);
            output = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());

            // Copies in 1 KB chunks: a 2500-byte file goes across as 1024, 1024 and 452 bytes,
            // then read returns -1 and the loop ends.
            byte[] buf = new byte[1024];
            int bytesRead;

            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }

            writeResultCallback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});

        } catch (FileNotFoundException ee) {
            // Failures are reported to the print job; the streams are closed below
            writeResultCallback.onWriteFailed(ee.getMessage());
        } catch (Exception e) {
            writeResultCallback.onWriteFailed(e.getMessage());
        } finally {
            // Both streams are closed whether the copy succeeded or failed. A close failure is
            // only printed, so the result already sent to the callback stands.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onLayout(PrintAttributes printAttributes, PrintAttributes printAttributes1,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback layoutResultCallback, Bundle bundle) {
        // A cancel that arrives before layout is answered right away, and no document info is
        // sent.
        if (cancellationSignal.isCanceled()) {
            layoutResultCallback.onLayoutCancelled();
            return;
        }

        // No page count is set, so it stays unknown to the framework.
        PrintDocumentInfo pdi = new PrintDocumentInfo
                .Builder("Name of file")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();

        // Passing true tells the framework the layout changed, so it asks for a new write after
        // this layout.
        layoutResultCallback.onLayoutFinished(pdi, true);

    }

}
