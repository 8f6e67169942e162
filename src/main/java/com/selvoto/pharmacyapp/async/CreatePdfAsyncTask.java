/*
 * Generates an invoice PDF from a ConvertToPdf on a background thread and hands the resulting File
 * to an AsyncResult callback. doInBackground publishes STARTED, then FINISHED once the file
 * exists. onProgressUpdate forwards those codes, and onPostExecute delivers the File together with
 * the type set through setPdfType.
 */
package com.selvoto.pharmacyapp.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;

public class CreatePdfAsyncTask extends AsyncTask<ConvertToPdf, Integer, File> {
    public interface AsyncResult {
        void onResult(File file, int type);
        void onProgressUpdate(int progress);
    }
    private final int PRESCRIPTION_TYPE =0;
    private final int INVOICE_TYPE =1;
    ProgressDialog progressBar;

    /**
     * Stays -1 unless setPdfType is called, and is passed as-is to onResult, so it must be set
     * before the task finishes.
     */
    private int pdfType = -1;

    private Context mContext;
    private AsyncResult callback;

    public static final int NOT_STARTED = -1;
    public static final int STARTED = 0;
    public static final int FINISHED = 1;
    public CreatePdfAsyncTask(Context context, final AsyncResult callback) {
        this.mContext = context;
        this.callback = callback;
    }

    public int getPdfType() {
        return pdfType;
    }

    public void setPdfType(int type) {
        this.pdfType = type;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            callback.onProgressUpdate(values[0]);
        }
    }

    @Override
    protected File doInBackground(ConvertToPdf... args) {
        Log.d("log_tag", "inside prescriptionType invoice");
        publishProgress(STARTED);
        File file = null;
        try {
            // A task cancelled before work begins returns null without publishing FINISHED.
            if (isCancelled()) {
                return null;
            }
            // Only args[0] is used. An IOException or DocumentException is printed and the method
            // returns null, which onResult then receives.
            file =  args[0].createInvoicePdf();
            publishProgress(FINISHED);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        if (mContext != null) {
            callback.onResult(file, pdfType);
        }
    }
}
