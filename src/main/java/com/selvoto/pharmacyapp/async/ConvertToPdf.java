/*
 * Builds a tax invoice as a PDF with iText from a list of BillData entries, writes it to a fixed
 * file on external storage, and then offers to print, email or preview that file through Android
 * intents and the print service. createInvoicePdf reads the margin and page-size preferences,
 * creates the Document, attaches the MyFooter page event and hands over to addInvoiceItem.
 * addInvoiceItem picks fonts, then walks mInvoiceDataFormatted several times: for bill tables and
 * doctor/patient headers, billed medicines, medicine discounts, vaccinations and vaccine
 * discounts, in that order. The cell factory methods read the font fields that setAsDefaultFonts
 * fills, so addInvoiceItem sets fonts before it builds any cell. promptForNextAction takes the
 * file that createInvoicePdf returns and sends the user's choice to emailNote, viewPdf or
 * PrintAdapter.
 */
package com.selvoto.pharmacyapp.async;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.ColumnText;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.qrcode.WriterException;
import com.selvoto.pharmacyapp.R;
import com.selvoto.pharmacyapp.Utility;
import com.selvoto.pharmacyapp.adapter.DetailBillRecyclerAdapter;
import com.selvoto.pharmacyapp.adapter.PrintAdapter;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.BillData;
import com.selvoto.pharmacyapp.data.dto.Patient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Holds the state of one invoice build. createInvoicePdf writes pageSize, and addInvoiceItem
 * writes the default fonts and the bill fields. The cell helpers then read these fields, so one
 * instance carries data from one step to the next without any locking.
 */
public class ConvertToPdf {

    private static final String LOG_TAG = ConvertToPdf.class.getSimpleName();
    ProgressDialog progressBar;
    String mPath;
    /**
     * Set from the constructor argument; createInvoicePdf declares a local Date with the same
     * name, so inside that method the name refers to the local and not to this field.
     */
    String date;
    private Context mContext;
    /**
     * Only mSettingsPreferences is assigned, from the app's default shared preferences; every
     * layout, font, logo and GST key read in this class comes from it, except the logo path, which
     * comes from the separate "user_log" preferences.
     */
    private SharedPreferences mSettingsPreferences, mArrangementPreferences, mUserLogPreferences;
    int mPatientId;
    protected Font font;
    String mFollowUpDate, mPatientReference, mDoctorName;
    /**
     * Assigned in createInvoicePdf from getSelectedPageSize and compared by identity with
     * PageSize.A5 in addInvoiceItem; the identity test works because getSelectedPageSize returns
     * the library's own constants, not copies.
     */
    int fontSize;
    Rectangle pageSize;
    /**
     * headerSpacing and footerSpacing are hidden by locals of the same names in createInvoicePdf;
     * mFees receives the first consultation fee found by getConsultationFees.
     */
    private float footerSpacing, headerSpacing, mFees;
    /**
     * Filled by setAsDefaultFonts or setProximaNovaAsDefaultFonts and read by the cell helpers;
     * callers such as addInvoiceItem resize defaultBoldFont in place, and the createCellWithFont
     * family calls setStyle on whatever Font it is given, so these objects change after creation.
     */
    Font defaultRegularFont, defaultBoldFont, defaultItalicFont, defaultBoldItalicFont,
            defaultHeadingFont, defaultSemiBoldFont, defaultTableHeadingFont;
    private ArrayList<Integer> mHeadingList;
    private ArrayList<String> mPathOfImages;
    /**
     * Font names looked up through FontFactory.getFont, so they only resolve to the intended faces
     * if fonts under exactly these names have been registered with FontFactory.
     */
    private final String proximaNovaRegular = "Proxima-nova-regular";
    private final String proximaNovaItalic = "Proxima-nova-italic";
    private final String proximaNovaBold = "Proxima-nova-bold";
    private final String proximaNovaSemiBold = "Proxima-nova-semibold";
    private final String proximaNovaBoldItalic = "Proxima-nova-bold-italic";
    private final int PRESCRIPTION_TYPE = 0, INVOICE_TYPE = 1;
    /**
     * Assigned only by the second constructor; nothing in addInvoiceItem reads it.
     */
    HashMap<String, Double> mAmountMap;
    /**
     * The list every section of addInvoiceItem iterates; only the first constructor assigns it,
     * and its order decides the order of bill and patient sections in the PDF.
     */
    ArrayList<BillData> mInvoiceDataFormatted;
    /**
     * Overwritten for each DETAILS entry in addInvoiceItem, so after a build they hold the number
     * and date of the last bill in the list.
     */
    String mBillNumber, mBillDate;

    /**
     * Keeps the context for resources, the content resolver, preferences and starting activities;
     * invoiceData becomes the list that addInvoiceItem walks.
     */
    public ConvertToPdf(Context context,ArrayList<BillData> invoiceData,String datee) {
        mContext = context;
        mSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        date = datee;
        mInvoiceDataFormatted = invoiceData;
    }

    /**
     * Builds an instance from a map of amounts; it leaves mInvoiceDataFormatted unset, while
     * getConsultationFees and addInvoiceItem iterate that list.
     */
    public ConvertToPdf(Context context, HashMap<String, Double> billAmount,String datee, int type) {
        mContext = context;
        mSettingsPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        date = datee;
        mAmountMap = billAmount;
    }

    /**
     * View generated pdf invoice into native pdf viewer if exists on user device
     * @param pdfFile prescription pdf file
     */
    public void viewPdf(File pdfFile) {

        // FileProvider only issues a content URI for files under paths its provider configuration
        // exposes under this authority; for any other file getUriForFile throws
        // IllegalArgumentException.
        Uri pdfUri = FileProvider.getUriForFile(mContext, mContext.getString(R.string.file_provider_authority), pdfFile);

        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(pdfUri, "application/pdf");
        // NO_HISTORY keeps the viewer out of the back stack, so leaving it returns to this app
        // rather than to the viewer later.
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The viewer runs in another app and needs this read grant to open the content URI;
        // without it the viewer cannot read the file.
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Log.d(LOG_TAG, "file path: " + pdfFile.getAbsolutePath());

        // When no installed app handles application/pdf, resolveActivity returns null and the
        // method returns without any message to the user.
        if (pdfIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(pdfIntent);
        }
    }

    /**
     * Email notes to the user with pdf attachment
     */
    public void emailNote(File mediaFile, String subject, String body) {

        Intent emailIntent;
        emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        // The attachment goes out as the same kind of FileProvider content URI as in viewPdf, and
        // the read grant on the next line lets the receiving mail app open it.
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(mContext, mContext.getString(R.string.file_provider_authority), mediaFile));
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The message/rfc822 type limits the matching apps to those that declare they handle email
        // messages.
        emailIntent.setType("message/rfc822");
        // As in viewPdf, nothing happens when no app can take the intent.
        if (emailIntent.resolveActivity(mContext.getPackageManager()) != null) {
            mContext.startActivity(emailIntent);
        }
    }

    /**
     * Prompt the user for next action(email,print,preview) after pdf creation.
     */
    public void promptForNextAction(final File file, final String subject, final String body) {
        // The click handler compares the chosen label text, not the index, so this array can be
        // reordered as long as the four resource strings stay distinct from each other.
        final String[] options = {mContext.getString(R.string.label_print),mContext.getString(R.string.label_email),
                mContext.getString(R.string.label_preview), mContext.getString(R.string.label_cancel)};

        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Note Saved, What Next?");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null file every option, Cancel included, does nothing here; a list dialog
                // built with setItems closes itself after an item is tapped anyway.
                if (file != null) {
                    if (options[which].equals(mContext.getString(R.string.label_email))) {
                        emailNote(file, subject,body);
                    } else if (options[which].equals(mContext.getString(R.string.label_preview))) {
                        viewPdf(file);
                    } else if (options[which].equals(mContext.getString(R.string.label_print))) {
                        // Printing runs only on API level 20 and above; on lower versions choosing
                        // Print has no effect.
                        if (Build.VERSION.SDK_INT > 19) {
                            PrintManager printManager = (PrintManager)mContext.getSystemService(Context.PRINT_SERVICE);
                            String jobName = mContext.getString(R.string.app_name)+ " Document";
                            // The file is handed to PrintAdapter, and null attributes leave the
                            // page settings to the system print dialog.
                            printManager.print(jobName, new PrintAdapter(file), null);
                        }
                    } else if (options[which].equals(mContext.getString(R.string.label_cancel))){
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.show();
    }

    /**
     * Returns the written PDF, or null when write permission is missing or the target path is not
     * a regular file. IOException comes from creating or opening the file and DocumentException
     * from iText. Every call writes to the same path, so each new invoice replaces the previous
     * one.
     */
    public File createInvoicePdf() throws IOException, DocumentException {

        // These locals hide the fields of the same names; the margins computed here live only for
        // this call.
        float left, right, headerSpacing, footerSpacing;
        font = new Font(Font.FontFamily.HELVETICA, 10);

        // create a new document
        Document document;
        // write the document to external storage only if permitted
        boolean allowWrite = Utility.checkWritePermission(mContext);
        // The storage location depends on the permission check in Utility; without permission
        // nothing is written and null is returned.
        if (allowWrite) {
            String path = Environment.getExternalStorageDirectory().toString();
            String pathName = path + "/selvoto";
            File file = new File(pathName + "/saved_invoice_pdfs");
            // mkdir returns false both when the folder already exists and when a parent folder is
            // missing; mkdirs then creates any missing parents, and the log line is written in
            // both cases.
            boolean success = file.mkdir();
            if (!success) {
                boolean makeDir = file.mkdirs();
                Log.i(LOG_TAG, "Pdf Directory created");
            }

            Date date = new Date();
            Log.d(LOG_TAG, " Absolute path " + file.getAbsolutePath());
            String pdfPath = file.getAbsolutePath() + "/" + "patient_prescription" + ".pdf";
            File pdfFile = new File(file, "patient_prescription" + ".pdf");
            // createNewFile returns false for an existing file and that result is ignored; the
            // FileOutputStream below then truncates the old content, which is how the fixed file
            // name is reused.
            pdfFile.createNewFile();
            // isFile is false when something else, such as a directory, sits at that path; the
            // method then returns null without writing.
            if (pdfFile.isFile()) {

                if (pdfFile.exists()) {
                    Log.d(LOG_TAG, "File exists");
                }
                Log.d(LOG_TAG, pdfFile.getAbsolutePath());
                // document.close further down closes this stream through the PdfWriter.
                FileOutputStream fos = new FileOutputStream(pdfFile);

            /* Step 1: Create a Document.
             * A Document is the iText representation of a PDF document.
             */
                headerSpacing = mSettingsPreferences
                        .getInt("set_pdf_header_spacing", 12) * 3;
                // The header value is multiplied by 3 and the other margins by 2, so the defaults
                // give 12*3 = 36 and 18*2 = 36 points, the same as the fixed 36 used when a margin
                // is not enabled; a stored header value of 20 becomes 60 points and a footer value
                // of 20 becomes 40.
                footerSpacing = mSettingsPreferences
                        .getInt("set_pdf_footer_spacing", 18) * 2;

                left = mSettingsPreferences
                        .getInt("set_pdf_left_spacing", 18) * 2;
                right = mSettingsPreferences
                        .getInt("set_pdf_right_spacing", 18) * 2;
                // The page type is stored as text, so parseInt throws NumberFormatException for a
                // non-numeric value; the default "4" selects A4.
                int pageType = Integer.parseInt(mSettingsPreferences
                        .getString("pdf_size_type", "4"));

                // Values outside 0 to 10 give null here.
                pageSize = getSelectedPageSize(pageType);
                Log.d(LOG_TAG, "page size is " + mSettingsPreferences
                        .getString("pdf_size_type", "4"));

                // The chain covers all sixteen on/off combinations of the four allow_* flags, from
                // all four down to none. Each enabled flag uses its preference margin and each
                // disabled one the fixed 36. Because branches with more flags come first, a later
                // branch is reached only when no larger set matched. Example: header and right
                // enabled, footer and left not, falls through to Document(pageSize, 36, right,
                // headerSpacing, 36).
                if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_left_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    // Document takes margins in the order left, right, top, bottom, so
                    // headerSpacing is the top margin and footerSpacing the bottom one.
                    document = new Document(pageSize, left, right, headerSpacing, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_left_spacing", false)) {
                    document = new Document(pageSize, left, 36, headerSpacing, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, 36, right, headerSpacing, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_left_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, left, right, headerSpacing, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_left_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, left, right, 36, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false)) {
                    document = new Document(pageSize, 36, 36, headerSpacing, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_left_spacing", false)) {
                    document = new Document(pageSize, left, 36, headerSpacing, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, 36, right, headerSpacing, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_left_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false)) {
                    document = new Document(pageSize, left, 36, 36, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_right_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_footer_spacing", false)) {
                    document = new Document(pageSize, 36, right, 36, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_left_spacing", false) &&
                        mSettingsPreferences.getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, left, right, 36, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_header_spacing", false)) {
                    document = new Document(pageSize, 36, 36, headerSpacing, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_footer_spacing", false)) {
                    document = new Document(pageSize, 36, 36, 36, footerSpacing);
                } else if (mSettingsPreferences
                        .getBoolean("allow_left_spacing", false)) {
                    document = new Document(pageSize, left, 36, 36, 36);
                } else if (mSettingsPreferences
                        .getBoolean("allow_right_spacing", false)) {
                    document = new Document(pageSize, 36, right, 36, 36);
                } else {
                    // No margin flag set: 36 points on every side.
                    document = new Document(pageSize, 36, 36, 36, 36);
                }
                // Get an instance of the PdfWriter
                PdfWriter writer = PdfWriter.getInstance(document, fos);
                // The footer event is registered before document.open, so onEndPage also runs for
                // the first page.
                MyFooter event = new MyFooter();
                writer.setPageEvent(event);

                // Open the Document for writing
                document.open();

                // Add the invoice contents to the pdf document
                addInvoiceItem(document);

                // Closing the document writes the final page, which fires onEndPage one last time,
                // and then closes the output stream.
                document.close();

                Log.d(LOG_TAG, pdfFile.getAbsolutePath());
                return pdfFile;
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Maps the stored page type to an iText size: 0 to 8 give A0 to A8, 9 gives LETTER and 10
     * gives POSTCARD, and any other value gives null; returning the library constants themselves
     * lets addInvoiceItem compare with == against PageSize.A5.
     */
    private Rectangle getSelectedPageSize(int pageType) {
        switch (pageType) {
            case 0:
                return PageSize.A0;
            case 1:
                return PageSize.A1;
            case 2:
                return PageSize.A2;
            case 3:
                return PageSize.A3;
            case 4:
                return PageSize.A4;
            case 5:
                return PageSize.A5;
            case 6:
                return PageSize.A6;
            case 7:
                return PageSize.A7;
            case 8:
                return PageSize.A8;
            case 9:
                return PageSize.LETTER;
            case 10:
                return PageSize.POSTCARD;
            default:
                return null;
        }
    }

    /**
     * Adds a bitmap to the document as a PNG image scaled by scalePercentage percent, so 25 draws
     * it at a quarter of its pixel size. Android ignores the quality argument for PNG, and any
     * iText or I/O error is printed and swallowed, so the PDF is still produced without the image.
     */
    private void addQRImageInPdf(Document document, Bitmap logoBitmap,
                               int scalePercentage, int alignment) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            Image  img = Image.getInstance(out.toByteArray());
            img.scalePercent(scalePercentage);
            img.setAlignment(alignment);
            document.add(img);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as addQRImageInPdf, except that the bitmap is first decoded from the file at photoPath
     * with BitmapFactory.
     */
    private void addImageInPdf(Document document, String photoPath,
                               int scalePercentage, int alignment) {
        try {
            Bitmap imageBitmap = BitmapFactory.decodeStream(
                    new FileInputStream(photoPath));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 50, out);
            Image  img = Image.getInstance(out.toByteArray());
            img.scalePercent(scalePercentage);
            img.setAlignment(alignment);
            document.add(img);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string goes to Utility.decodeBase64 rather than to a file stream as in addImageInPdf.
     * The decoded bitmap is re-encoded as PNG and added with the given scale and alignment. Errors
     * from iText or I/O are printed and the document continues without the logo.
     */
    private void addLogoInPdf(Document document, String photoPath,
                              int scalePercentage, int alignment) {
        try {
            Bitmap logoBitmap = Utility.decodeBase64(photoPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            Image  img = Image.getInstance(out.toByteArray());
            img.scalePercent(scalePercentage);
            img.setAlignment(alignment);
            document.add(img);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the PDF information fields, title, subject, keywords, author and creator, with fixed
     * strings.
     */
    private static void addMetaData(Document document) {
        document.addTitle("Prescription");
        document.addSubject("Prescription");
        document.addKeywords("Java, PDF, iText");
        document.addAuthor("Selvoto");
        document.addCreator("Selvoto");
    }

    /**
     * Method to set the default fonts for pdf as proxima nova
     * @param size desired size of the font
     */
    private void setProximaNovaAsDefaultFonts(int size) {

        // Every face uses the encoding named Cp1253 and is embedded (the true argument). The
        // table-heading font is 4 points smaller than the rest, so size 9 gives a 5-point heading.
        defaultRegularFont = FontFactory.getFont(proximaNovaRegular, "Cp1253",
                true, (float) size);
        defaultBoldItalicFont = FontFactory.getFont(proximaNovaBoldItalic, "Cp1253",
                true, (float) size);
        defaultBoldFont = FontFactory.getFont(proximaNovaBold, "Cp1253",
                true, (float) size);
        defaultItalicFont = FontFactory.getFont(proximaNovaItalic, "Cp1253",
                true, (float) size);
        defaultSemiBoldFont = FontFactory.getFont(proximaNovaSemiBold,"Cp1253",
                true, (float) size);
        defaultTableHeadingFont = FontFactory.getFont(proximaNovaRegular,"Cp1253",
                true, (float) size-4);
    }

    /**
     * Method to set the default fonts for pdf according to the selected font type
     * (helvetica or proxima nova)
     * @param size desired size of the font
     */

    private void setAsDefaultFonts(int size) {
        // The preference is stored as text and parsed, so non-numeric text throws
        // NumberFormatException. Value 0 selects the Helvetica family and 1 the faces named in the
        // proximaNova fields. Any other number falls back to the same Helvetica set as 0.
        int fontType = Integer.parseInt(mSettingsPreferences
                .getString("pdf_font_type", "0"));
        if (fontType == 0) {
            defaultRegularFont = FontFactory.getFont("Helvetica",(float)size
                    , Font.NORMAL);
            // Helvetica has no separate semi-bold face, so in this branch defaultSemiBoldFont is
            // Helvetica-Bold, like defaultBoldFont.
            defaultBoldItalicFont = FontFactory.getFont("Helvetica-BoldOblique",
                    (float) size, Font.NORMAL);
            defaultBoldFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, size);
            defaultItalicFont = FontFactory.getFont("Helvetica-Oblique",
                    (float) size);
            defaultSemiBoldFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, size);
            // As in the other branches, the table-heading font is size minus 4; with size 10 it is
            // 6 points.
            defaultTableHeadingFont = FontFactory.getFont("Helvetica",size-4);
        } else if (fontType == 1) {
            // Same settings as setProximaNovaAsDefaultFonts, repeated inline.
            defaultRegularFont = FontFactory.getFont(proximaNovaRegular, "Cp1253",
                    true, (float) size);
            defaultBoldItalicFont = FontFactory.getFont(proximaNovaBoldItalic, "Cp1253",
                    true, (float) size);
            defaultBoldFont = FontFactory.getFont(proximaNovaBold, "Cp1253",
                    true, (float) size);
            defaultItalicFont = FontFactory.getFont(proximaNovaItalic, "Cp1253",
                    true, (float) size);
            defaultSemiBoldFont = FontFactory.getFont(proximaNovaSemiBold,"Cp1253",
                    true, (float) size);
            defaultTableHeadingFont = FontFactory.getFont(proximaNovaRegular,"Cp1253",
                    true, (float) size-4);
        } else {
            // Fallback for unknown font types; identical to the fontType 0 branch.
            defaultRegularFont = FontFactory.getFont("Helvetica", (float) size
                    , Font.NORMAL);
            defaultBoldItalicFont = FontFactory.getFont("Helvetica-BoldOblique",
                    (float) size, Font.NORMAL);
            defaultBoldFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, size);
            defaultItalicFont = FontFactory.getFont("Helvetica-Oblique", (float) size);
            defaultSemiBoldFont = FontFactory.getFont(FontFactory.HELVETICA_BOLD, size);
            defaultTableHeadingFont = FontFactory.getFont("Helvetica",size-4);
        }

    }
    /**
     * Loops over mInvoiceDataFormatted, so it needs the list from the first constructor. Its
     * result goes only into mFees; the fee rows in the bill tables read
     * BillData.getConsultationFees of each DETAILS entry instead.
     */
    private float getConsultationFees(){
        float fees = 0;
        for (BillData billData : mInvoiceDataFormatted) {
            // The fee is taken from the first CONSULTATION_HEADER entry. If there is none, it is 0.
            if(billData.getViewType()==DetailBillRecyclerAdapter.CONSULTATION_HEADER){
                fees = billData.getPrice();
                Log.d(LOG_TAG,"inside fees is "+billData.getPrice());
                break;
            }
        }
        return fees;
    }
    /**
     * Add Invoice Item List
     * @param document PDF prescription document
     */

    private void addInvoiceItem(Document document) {

        // mFees is logged here but not read anywhere in the shown code.
        mFees = getConsultationFees();
        Log.d(LOG_TAG,"fee:convertToPDf "+mFees);

        // A5 pages get 10-point text with a 12-point bold font, and other sizes get 9 and 10.
        // setSize must follow setAsDefaultFonts because that call replaces defaultBoldFont with a
        // new object.
        if (pageSize == PageSize.A5) {
            setAsDefaultFonts(10);
            defaultBoldFont.setSize(12);
        } else {
            setAsDefaultFonts(9);
            defaultBoldFont.setSize(10);
        }

        // When font sizing is allowed it overrides the choice above: a stored size of 11 gives
        // 11-point regular text, a 13-point bold font and a 7-point table heading font.
        if (mSettingsPreferences
                .getBoolean("allow_font_sizing", false)) {
            int size = mSettingsPreferences.getInt(
                    "set_pdf_font_sizing", 9);
            setAsDefaultFonts(size);
            defaultBoldFont.setSize(size + 2);
        }

        // Adding logo to header
        if(mSettingsPreferences.getBoolean("enable_logo", false)){
            // The logo text is kept in the private "user_log" preferences under photo_path and is
            // drawn at 25 percent of its pixel size above everything else.
            SharedPreferences userLogPreferences = mContext.getSharedPreferences("user_log", Context.MODE_PRIVATE);
            String path = userLogPreferences.getString("photo_path", null);
            addLogoInPdf(document, path ,25, 0);
        }

        // The title row is a three-column table at full width: a dash line on the left, "Tax
        // Invoice" centred in the bold font, and a dash line on the right.
        try {
            Paragraph patientParagraph = new Paragraph();
            PdfPTable table = new PdfPTable(3);

            table.setWidthPercentage(100);
            table.addCell(getCell("--------------------------------------------", Element.ALIGN_LEFT));
            // createCellWithFont sets the style of the shared defaultBoldFont object to NORMAL;
            // the text still draws bold because that font was built from a bold face.
            table.addCell(createCellWithFont("Tax Invoice", 0, 1, Element.ALIGN_CENTER, 0f,
                    defaultBoldFont));
            table.addCell(getCell("--------------------------------------------", Element.ALIGN_RIGHT));
            patientParagraph.add(table);
            document.add(patientParagraph);

        }catch (DocumentException ex){
            ex.printStackTrace();
        }
        try {
            Log.d(LOG_TAG, "inside bill id");
            Paragraph billParagraph = new Paragraph();
            billParagraph.setFont(defaultRegularFont);
            billParagraph.setSpacingAfter(10);

            // billTable gets no cells in this method; it is wrapped in billParagraph and added
            // before each bill's item table.
            PdfPTable billTable = new PdfPTable(2);
            billTable.setWidthPercentage(100);

            // Ten columns, in order: serial number, item name, batch, expiry, quantity, net rate,
            // gross, SGST, CGST and amount. The relative widths add up to 22, so the name column
            // gets 4/22, about 18 percent of the width, and the serial and quantity columns about
            // 4.5 percent each.
            PdfPTable item_table = new PdfPTable(10);
            item_table.setWidthPercentage(100); //Width 100%
            item_table.setWidths(new int[]{1, 4, 2, 2, 1,2,2,2,2,2});

            PdfPTable billMetaData = new PdfPTable(2);
            billMetaData.setWidthPercentage(100); //Width 100%
            int cellHeight = 0;

            /**
             * Pdf cell size set according to different sizes
             */

            if (pageSize == PageSize.A5) {
                // cellHeight is used as the bottom padding of each cell, so A5 rows are 4 points
                // tighter at the bottom than rows on larger pages, which get 6.
                cellHeight = 4;
            } else {
                cellHeight = 6;
            }
            // The item table uses its own 7-point default iText font regardless of the
            // pdf_font_type preference; the same Font object is shared by every cell in the table.
            Font smallFont = new Font();
            smallFont.setSize(7);

            // running total of line item amounts, started again for each bill of the invoice
            double total = 0;

            // One pass over the whole list, where only DETAILS and PATIENT entries produce output;
            // all other types are handled by the later loops.
            for (BillData billData: mInvoiceDataFormatted) {

                // Item type DETAILS carries the bill lines and totals. PATIENT, handled below,
                // carries the doctor and patient header. mInvoiceDataFormatted is walked in list order, so
                // each section lands in the document in the order its entry appears.
                if(billData.getItemType()==DetailBillRecyclerAdapter.DETAILS){

                    // These fields keep only the last bill's values once the loop is done.
                    mBillNumber = billData.getGlobalBillId();
                    mBillDate = billData.getBillDate();
                    // each bill gets its own rows and sub total; earlier bills are already written
                    total = 0;
                    // deleteBodyRows clears the previous bill's rows but keeps the ten columns and
                    // their widths, so the same table object is rebuilt for each bill.
                    item_table.deleteBodyRows();

                    Log.d(LOG_TAG, "inside bill id");
                    // A new paragraph per bill, so each bill's table is added as its own block
                    // with 10 points of spacing after it.
                    Paragraph itemParagraph = new Paragraph();
                    itemParagraph.setFont(smallFont);
                    itemParagraph.setSpacingAfter(10);

                    // The header row uses bold copies of smallFont with a grey background unless
                    // lite mode is on, and border width 1.
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_serial_number),1, 1, Element.ALIGN_CENTER,smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_name), 1, 1, Element.ALIGN_CENTER,smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_batchId), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_exp), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_quantity), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_mrp), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_rate), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_sGst), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_cGst), 1, 1, Element.ALIGN_CENTER, smallFont));
                    item_table.addCell(createCellWithSemiBoldFont(
                                mContext.getResources().getString(R.string.bill_item_amount), 1, 1, Element.ALIGN_CENTER, smallFont));

                    //for each line item for particular bill
                    for(int i=0 ; i<billData.getLineitemsBean().size(); i++){

                        // The last line item uses the LastItem helpers only when no consultation
                        // fee row follows; when a fee exists, the fee row comes last. Both helper
                        // styles draw the same border width and colour, and only the amount cell's
                        // LastRight helper differs, by white top and bottom borders.
                        if(i==billData.getLineitemsBean().size()- 1 && billData.getConsultationFees()==0){
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(i+1),1, 1, Element.ALIGN_CENTER,
                                    cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(billData.getLineitemsBean().get(i).getItemName(),
                                    1, 1, Element.ALIGN_LEFT, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(billData.getLineitemsBean().get(i).getBatchid(),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            // Expiry values are formatted by Utility.getTimeInSimpleDateFormat
                            // before display.
                            item_table.addCell(createCellWithFontLastItem(Utility.
                                    getTimeInSimpleDateFormat(billData.getLineitemsBean().get(i).getExpiry()), 1, 1,
                                    Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(billData.getLineitemsBean().get(i).
                                            getItemCount()), 1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            // The net rate is printed with String.valueOf as it comes, while the
                            // gross, tax and amount columns go through
                            // Utility.getValueUptoTwoPlacesOfDecimal.
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(billData.getLineitemsBean().get(i).getNetRate()),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(Utility.
                                    getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getItemGross())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(Utility.
                                    getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getSGST())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(Utility.
                                    getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getCGST())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            // The amount column is gross times item count, for example 12.5 * 4 =
                            // 50.0, passed through Utility.getValueUptoTwoPlacesOfDecimal before
                            // display.
                            item_table.addCell(createCellWithFontLastRightItem(String.valueOf(Utility.
                                            getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getItemGross()*billData.getLineitemsBean().get(i).getItemCount())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));

                            // The running total adds the product before any display rounding, so
                            // the sub total is computed from the exact values rather than the
                            // printed ones.
                            total = total + (billData.getLineitemsBean().get(i).getItemGross()*billData.getLineitemsBean().get(i).getItemCount());
                        }else {
                            // Same ten cells as the branch above, built with the regular helpers
                            // for every line item except one that ends the table.
                            item_table.addCell(createCellWithFont(String.valueOf(i+1),1, 1, Element.ALIGN_CENTER,
                                    cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(billData.getLineitemsBean().get(i).getItemName(),
                                    1, 1, Element.ALIGN_LEFT, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(billData.getLineitemsBean().get(i).getBatchid(),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(Utility.
                                    getTimeInSimpleDateFormat(billData.getLineitemsBean().get(i).getExpiry()), 1, 1,
                                    Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(String.valueOf(billData.getLineitemsBean().get(i).
                                            getItemCount()), 1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(String.valueOf(billData.getLineitemsBean().get(i).getNetRate()),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontLastItem(String.valueOf(Utility.
                                            getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getItemGross())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(String.valueOf(Utility.
                                    getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getSGST())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFont(String.valueOf(Utility.
                                    getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getCGST())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            item_table.addCell(createCellWithFontRightItem(String.valueOf(Utility.
                                            getValueUptoTwoPlacesOfDecimal(billData.getLineitemsBean().get(i).getItemGross()*billData.getLineitemsBean().get(i).getItemCount())),
                                    1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                            // Same accumulation as in the last-item branch, so every line item
                            // adds exactly once whichever branch it takes.
                            total = total + (billData.getLineitemsBean().get(i).getItemGross()*billData.getLineitemsBean().get(i).getItemCount());

                        }
                    }

                    // The consultation fee becomes one more row only when it is non-zero. Its
                    // serial number follows the items, quantity is "1", the gross cell is "-",
                    // both taxes are "0", and the amount is the fee. For example, 3 items and a
                    // fee of 200.0 give row 4, "CONSULTATION FEES", amount 200.0.
                    if(billData.getConsultationFees()!=0 && billData.getLineitemsBean().size()>0){
                        item_table.addCell(createCellWithFont(String.valueOf(billData.getLineitemsBean().size()+1),1, 1, Element.ALIGN_CENTER,
                                cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("CONSULTATION FEES",
                                1, 1, Element.ALIGN_LEFT, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("1",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont(String.valueOf(billData.getConsultationFees()),
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("0",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("0",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontRightItem(String.valueOf(billData.getConsultationFees()),
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                    }else if (billData.getConsultationFees()!=0 && billData.getLineitemsBean().size()==0){

                        // With no line items the fee row is the only row, so its serial number is
                        // 0 + 1 = 1 and it uses the LastItem helpers.
                        item_table.addCell(createCellWithFontLastItem(String.valueOf(billData.getLineitemsBean().size()+1),1, 1,
                                Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("CONSULTATION FEES",
                                1, 1, Element.ALIGN_LEFT, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("1",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem(String.valueOf(billData.getConsultationFees()),
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFont("-",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("0",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastItem("0",
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                        item_table.addCell(createCellWithFontLastRightItem(String.valueOf(billData.getConsultationFees()),
                                1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                    }

                    // Each summary row is six borderless blank cells for columns 1 to 6, a label
                    // spanning 3 columns for 7 to 9, and the value in column 10, which is 6 + 3 +
                    // 1 = 10 and fills exactly one row; changing any count shifts every later
                    // cell.
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCellWithFont("Sub Total(Without taxes): ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    // The sub total is the sum of gross times count plus any fee; items of 50.0
                    // and 30.0 with a fee of 200.0 give 280.0.
                    if(billData.getConsultationFees()!=0 ){
                        total = total + billData.getConsultationFees();
                    }
                    item_table.addCell(createCellWithFontRightItem(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(total)),
                            1, 1, Element.ALIGN_CENTER, cellHeight, smallFont));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCellWithFont("State GST: ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    // The GST rows show the bill-level totals from BillData, not sums of the
                    // per-item SGST and CGST cells above.
                    item_table.addCell(createCellWithFontRightItem(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billData.getTotalsGST())),
                            1, 1,Element.ALIGN_CENTER, cellHeight, smallFont));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCellWithFont("Center GST: ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    item_table.addCell(createCellWithFontRightItem(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(billData.getTotalcGST())),
                            1, 1,Element.ALIGN_CENTER, cellHeight, smallFont));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCellWithFont("Total Amount : ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    // Total Amount adds the discount back onto the bill's total amount, plus the
                    // fee: a total amount of 95.5 with a discount of 4.5 and no fee shows 100.0,
                    // while the Discount row below shows 4.5.
                    double totalamount = Utility.getValueUptoTwoPlacesOfDecimal((Double.valueOf(billData.getTotalAmount()) +
                            Double.valueOf(billData.getTotalDiscount())));
                    if(billData.getConsultationFees()!=0 ){
                        totalamount = totalamount + billData.getConsultationFees();
                    }
                    item_table.addCell(createCellWithFontRightItem(String.valueOf(totalamount),
                            1, 1,Element.ALIGN_CENTER, cellHeight, smallFont));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    item_table.addCell(createCellWithFont("Discount on medicine (-): ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    item_table.addCell(createCellWithFontRightItem(String.valueOf(Utility.getValueUptoTwoPlacesOfDecimal(Double.valueOf(billData.getTotalDiscount()))),
                            1, 1,Element.ALIGN_CENTER, cellHeight, smallFont));

                    // Same six-blank-cell layout as the rows above, built with createCellWithFont
                    // and border width 0.
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    item_table.addCell(createCellWithFont(" ", 0, 1, Element.ALIGN_CENTER, cellHeight,smallFont));
                    // The label cell holds two lines so that it lines up with the two-line value
                    // cell: payable amount over round-off.
                    item_table.addCell(createCellWithFontLastItem("Amount Payable: \nRound off: ", 1, 3,
                            Element.ALIGN_RIGHT, cellHeight, smallFont));
                    // The payable amount is the bill's total amount plus any fee, before discount
                    // is added back. Math.round goes to the nearest whole number with halves
                    // rounding up. The round-off is pay minus that. Example: 245.6 gives 246.0 and
                    // a round-off of -0.4; 245.4 gives 245.0 and 0.4.
                    double pay=Utility.getValueUptoTwoPlacesOfDecimal(Double.valueOf(billData.getTotalAmount()));
                    if(billData.getConsultationFees()!=0 ){
                        pay = pay + billData.getConsultationFees();
                    }
                    // Math.round returns a long, and storing it in a double makes it print with a
                    // trailing ".0", as in "246.0".
                    double payToNearest = Math.round(pay);
                    double roundOffAmount = Utility.getValueUptoTwoPlacesOfDecimal(pay - payToNearest);

                    item_table.addCell(createCellWithFontLastRightItem(mContext.getString(R.string.rupee)+" "+String.valueOf(payToNearest)+
                            "\n"+"("+String.valueOf(roundOffAmount)+")",
                            1, 1,Element.ALIGN_CENTER, cellHeight, smallFont));

                    // billParagraph is the same object on every pass, so its spacing settings
                    // apply each time it is added ahead of a bill's item table.
                    billParagraph.add(billTable);
                    billParagraph.setSpacingBefore(2f);
                    itemParagraph.add(item_table);
                    // The bill paragraph goes in before the item paragraph, so each bill's table
                    // appears after that spacer block.
                    document.add(billParagraph);
                    document.add(itemParagraph);

                }else if(billData.getItemType()==DetailBillRecyclerAdapter.PATIENT){
                    // doctor and patient details of the bill
                    Uri doctorUri = PharmacyContract.DoctorEntry.CONTENT_URI;
                    // Looks up the doctor whose doctor_web_id equals the entry's doctor id; the
                    // four projected columns are read below by index 0 to 3 in this order.
                    ContentResolver contentResolver = mContext.getContentResolver();
                    String[] selectionArgs = {String.valueOf(billData.getDocId())};
                    Log.d(LOG_TAG, "customer id: " + billData.getDocId());
                    Cursor cursor = contentResolver.query(doctorUri,
                            new String[]{"doctor_name", "qualification", "registration_number",
                                    "doctor_web_id"}, "doctor_web_id = ? ", selectionArgs, null);
                    String doctorName = null;
                    String qualification = null;
                    String registrationNumber = null;
                    String doctorWebId = null;
                    if (cursor != null) {
                        // If several rows match, the values of the last row win; if none match,
                        // all four stay null.
                        while (cursor.moveToNext()) {
                            doctorName = cursor.getString(0);
                            qualification = cursor.getString(1);
                            registrationNumber = cursor.getString(2);
                            doctorWebId = cursor.getString(3);
                        }
                    }
                    String doctorLabel;
                    // A doctor missing from the table is shown as "NA" instead of a name with the
                    // "Dr. " prefix.
                    if (doctorName == null) {
                        doctorLabel = "NA";
                    } else {
                        doctorLabel = "Dr. " + doctorName;
                    }
                    // The cursor is closed only after all values have been copied into local
                    // strings.
                    if (cursor != null) {
                        cursor.close();
                    }
                    Patient patient = billData.getPatient();

                    try {
                        Paragraph headerParagraph = new Paragraph();
                        headerParagraph.setFont(defaultRegularFont);
                        headerParagraph.setSpacingBefore(8);

                        PdfPTable doctorTable = new PdfPTable(2);
                        doctorTable.setWidthPercentage(100);

                        // Two header layouts, each built in pairs of cells that form one row of
                        // the two-column table. Without organisation details the left column stays
                        // blank and the doctor details are right-aligned. With them, the left
                        // column shows clinic, website and address from preferences next to the
                        // same doctor rows.
                        if (!mSettingsPreferences.getBoolean("allow_pdf_organisation_details", false)) {
                            doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            doctorTable.addCell(getCell("Doctor: " + doctorLabel, Element.ALIGN_RIGHT));
                            doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            doctorTable.addCell(getCell("Qual: " + qualification, Element.ALIGN_RIGHT));
                            doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            // The registration number is upper-cased when present in this layout.
                            doctorTable.addCell(getCell("Reg No: "
                                    + (registrationNumber != null ? registrationNumber.toUpperCase() : null),
                                    Element.ALIGN_RIGHT));

                            // The gst_number preference holds entries separated by ';', and each
                            // entry is split on '/'. As in the other branch, an entry matches when
                            // its first part equals doctorWebId, and its second part is printed.
                            // Entries without a '/' are skipped, and when several entries match,
                            // the last one wins.
                            String gstNumbers = mSettingsPreferences.getString("gst_number", null);
                            String[] gstEntries;
                            if (gstNumbers == null) {
                                Log.d(LOG_TAG, "no gst numbwe availabl");
                                gstEntries = null;
                            } else {
                                gstEntries = gstNumbers.split(";");
                            }
                            if (gstEntries != null) {
                                String gstNumber = null;
                                for (String gstEntry : gstEntries) {
                                    String[] gstParts = gstEntry.split("/");
                                    if (gstParts != null && gstParts.length > 1 && gstParts[0].equals(doctorWebId)) {
                                        gstNumber = gstParts[1];
                                    }
                                }
                                // The GST row is added only when an entry matched doctorWebId;
                                // otherwise the table ends after the registration row.
                                if (gstNumber != null) {
                                    doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                                    Phrase gstPhrase = new Phrase();
                                    gstPhrase.add(new Chunk("GST No.: ", defaultRegularFont));
                                    gstPhrase.add(new Chunk(gstNumber.toUpperCase(), defaultBoldFont));
                                    // The two chunks carry their own fonts, so the label prints in
                                    // the regular font and the number in bold.
                                    doctorTable.addCell(getCell(gstPhrase, Element.ALIGN_RIGHT, defaultBoldFont));
                                }
                            }
                        } else {
                            // Each organisation value is shown only when it is set and differs
                            // from its default string resource; otherwise a blank cell keeps the
                            // rows of the two-column table aligned.
                            String clinicName = mSettingsPreferences.getString("pdf_clinic_or_hospital_name", null);
                            String websiteName = mSettingsPreferences.getString("pdf_website_name", null);
                            String address = mSettingsPreferences.getString("pdf_address", null);
                            String gstNumbers = mSettingsPreferences.getString("gst_number", null);
                            Log.d(LOG_TAG, "---- gst number availabl" + gstNumbers);
                            String[] gstEntries;
                            if (gstNumbers != null) {
                                gstEntries = gstNumbers.split(";");
                            } else {
                                gstEntries = null;
                            }

                            if (clinicName != null
                                    && !clinicName.equals(mContext.getString(R.string.pref_clinic_or_hospital_name_default_value))) {
                                // The clinic name is the one left-column value drawn in the bold
                                // font.
                                doctorTable.addCell(getCell(clinicName, Element.ALIGN_LEFT, defaultBoldFont));
                            } else {
                                doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            }
                            // The doctor label is a phrase with a regular "Doctor: " and a bold
                            // name, unlike the plain text used in the layout without organisation
                            // details.
                            Phrase doctorPhrase = new Phrase();
                            doctorPhrase.add(new Chunk("Doctor: ", defaultRegularFont));
                            doctorPhrase.add(new Chunk(doctorLabel, defaultBoldFont));
                            doctorTable.addCell(getCell(doctorPhrase, Element.ALIGN_RIGHT, defaultBoldFont));

                            if (websiteName != null
                                    && !websiteName.equals(mContext.getString(R.string.pref_website_name_default_value))) {
                                doctorTable.addCell(getCell(websiteName, Element.ALIGN_LEFT));
                            } else {
                                doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            }
                            doctorTable.addCell(getCell("Qual: " + qualification, Element.ALIGN_RIGHT));

                            if (address != null
                                    && !address.equals(mContext.getString(R.string.pref_address_default_value))) {
                                doctorTable.addCell(getCell(address, Element.ALIGN_LEFT));
                            } else {
                                doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                            }
                            // In this layout the registration number is printed as stored, without
                            // upper-casing.
                            doctorTable.addCell(getCell("Reg No: " + registrationNumber, Element.ALIGN_RIGHT));

                            if (gstEntries != null) {
                                String gstNumber = null;
                                for (String gstEntry : gstEntries) {
                                    String[] gstParts = gstEntry.split("/");
                                    if (gstParts != null && gstParts.length > 1 && gstParts[0].equals(doctorWebId)) {
                                        gstNumber = gstParts[1];
                                    }
                                }
                                if (gstNumber != null) {
                                    doctorTable.addCell(getCell("", Element.ALIGN_LEFT));
                                    Phrase gstPhrase = new Phrase();
                                    // This layout labels the number "GSTIN: " where the other one
                                    // uses "GST No.: ".
                                    gstPhrase.add(new Chunk("GSTIN: ", defaultRegularFont));
                                    gstPhrase.add(new Chunk(gstNumber.toUpperCase(), defaultBoldFont));
                                    doctorTable.addCell(getCell(gstPhrase, Element.ALIGN_RIGHT, defaultBoldFont));
                                }
                            }
                        }

                        // Three rows of two cells: name with bill number, gender/age with bill
                        // date, and patient id with a fixed payment-method line, with 8 points of
                        // spacing above.
                        PdfPTable patientTable = new PdfPTable(2);
                        patientTable.setWidthPercentage(100);
                        patientTable.setSpacingBefore(8);
                        patientTable.addCell(getCell("Patient Name: " + patient.getName(), Element.ALIGN_LEFT));
                        patientTable.addCell(getCell("Bill No: " + billData.getGlobalBillId(), Element.ALIGN_RIGHT));
                        float patientAge = patient.getAge();
                        patient.getAgeType();
                        // The date of birth is read as day-month-year split on '-', so
                        // "05-11-2010" gives getAge(2010, 11, 5). Fewer than three parts throws
                        // ArrayIndexOutOfBoundsException and non-numeric parts throw
                        // NumberFormatException, and the DocumentException handlers here catch
                        // neither.
                        String[] dobReceived = patient.getDob().split("-");
                        Log.d(LOG_TAG, "day: " + dobReceived[0] + "month: " + dobReceived[1] + "year: " + dobReceived[2]);
                        String age = Utility.getAge(Integer.valueOf(dobReceived[2]),
                                Integer.valueOf(dobReceived[1]), Integer.valueOf(dobReceived[0]));
                        Log.d(LOG_TAG, "age: " + patientAge);
                        // Only a gender of exactly "M" prints "M"; every other value, including
                        // lowercase "m", prints "F".
                        patientTable.addCell(getCell("Gender/Age: "
                                + (patient.getGender().equals("M") ? "M" : "F") + "/" + age, Element.ALIGN_LEFT));
                        // The bill date is formatted by Utility.getTimeInCurrentDateFormat.
                        patientTable.addCell(getCell("Bill Date: "
                                + Utility.getTimeInCurrentDateFormat(billData.getBillDate()), Element.ALIGN_RIGHT));
                        patientTable.addCell(getCell("Patient Id: " + patient.getUsername(), Element.ALIGN_LEFT));
                        patientTable.addCell(getCell("Payment method: cash/card", Element.ALIGN_RIGHT));

                        // Doctor details come first and patient details second, inside one
                        // paragraph added as a single block.
                        headerParagraph.add(doctorTable);
                        headerParagraph.add(patientTable);
                        document.add(headerParagraph);
                    } catch (DocumentException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }catch (DocumentException ex){
            ex.printStackTrace();
        }

        // inside medicine invoice here
        float medicineTotal = 0;
        // Builds one table for all billed MEDICINE entries in the whole list, not one per bill.
        // Entries not marked billed are skipped.
        try {
            Log.d(LOG_TAG, "inside medicine invoice inside");
            // If no entry matches, this four-column table with no rows is the one added to the
            // document below.
            PdfPTable medicine_table = new PdfPTable(4);
            int cellHeight = 0;

            if (pageSize == PageSize.A5) {
                cellHeight = 4;
            } else {
                cellHeight = 6;
            }
            // The section heading and the header row are created on the first matching entry only,
            // so a list with no billed medicines gets no heading.
            boolean firstHeaderTime = true;
            int count =0;
            Iterator<BillData> billsIterator = mInvoiceDataFormatted.iterator();
            while (billsIterator.hasNext()){
                BillData billData = billsIterator.next();
                if(billData.getItemType()==DetailBillRecyclerAdapter.MEDICINE && billData.isItemBilled()){

                    if(firstHeaderTime){
                        Paragraph medicineBillHeader = new Paragraph();
                        medicineBillHeader.setFont(defaultBoldFont);
                        medicineBillHeader.add("MEDICINES");
                        medicineBillHeader.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(medicineBillHeader);
                        medicine_table = new PdfPTable(4);
                        medicine_table.setSpacingBefore(10);
                        medicine_table.setWidthPercentage(100);
                        // Widths 6, 5, 6 and 3 out of 20 give the name and price columns 30
                        // percent each, quantity 25 percent and amount 15 percent.
                        medicine_table.setWidths(new int[]{6, 5, 6, 3});
                        //header row
                        medicine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.medicine_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        // Header cells use border width 2 and the table-heading font, which is 4
                        // points smaller than the regular text.
                        medicine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.quantity_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        medicine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.medicine_price_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        medicine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.amount_heading),
                                        2, 1, Element.ALIGN_CENTER));

                        // A row of four blank cells separates the header from the first medicine.
                        medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        firstHeaderTime = false;

                    }
                    // count numbers the medicine rows from 1 across all bills and is passed with
                    // the name into the medicine_name format string.
                    count = count +1;

                    float quantity = billData.getQuantity();
                    // Each row's amount is price times quantity, for example 25.0 * 2 = 50.0;
                    // medicineTotal keeps the running float sum for the discount rows that follow.
                    double amount = (billData.getPrice() * billData.getQuantity());
                    medicineTotal = (float) (medicineTotal + amount);

                    medicine_table.addCell(createCell(mContext.getString(R.string.medicine_name, count,
                            billData.getName()),0, 1, Element.ALIGN_LEFT, cellHeight));
                    medicine_table.addCell(createCell(String.valueOf(quantity),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(String.valueOf(billData.getPrice()),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(String.valueOf(amount),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                }
            }

            // The table is added once after the loop, so all medicine rows land in a single block.
            document.add(medicine_table);

        } catch (DocumentException ex) {
            ex.printStackTrace();
        }

        // Medicine discount rows
        try {
            // A separate four-column table with the same widths as the medicine table, added even
            // when no discount entry matches.
            PdfPTable medicine_table = new PdfPTable(4);
            medicine_table.setSpacingBefore(10);
            medicine_table.setWidthPercentage(100);
            medicine_table.setWidths(new int[]{6, 5, 6, 3});

            int cellHeight = 0;

            if (pageSize == PageSize.A5) {
                cellHeight = 4;
            } else {
                cellHeight = 6;
            }

            for (BillData billData: mInvoiceDataFormatted) {

                // Discount entries are type DISCOUNT, of discount type DISCOUNT_TYPE_MED here and
                // DISCOUNT_TYPE_VACC for vaccines. Each matching entry adds one blank row and then
                // one discount row, four cells each.
                if(billData.getItemType()==DetailBillRecyclerAdapter.DISCOUNT && billData.isItemBilled() && billData.getDiscountType()==DetailBillRecyclerAdapter.DISCOUNT_TYPE_MED){

                    medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    double discount = billData.getDiscountMedicine();

                    // Each discount row shows the label, the percentage and, in the last column,
                    // percentage * medicineTotal * 0.01; 10 percent of a medicine total of 250.0
                    // shows 25.0. This relies on the medicine section above having already summed
                    // medicineTotal.
                    medicine_table.addCell(createCell("MEDICINE DISCOUNT(%)", 0, 1,
                            Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(String.valueOf(billData.getDiscountMedicine()),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    medicine_table.addCell(createCell(String.valueOf(billData.getDiscountMedicine()*medicineTotal*0.01f),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                }

            }
            document.add(medicine_table);
        }catch (DocumentException ex){
            ex.printStackTrace();
        }

        // inside vaccine invoice
        float vaccineTotal = 0;
        // Mirrors the medicine section for billed VACCINATION entries, with its own heading,
        // numbering and total; the column headings reuse the medicine string resources.
        try {
            Log.d(LOG_TAG, "inside vaccine invoice inside");
            PdfPTable vaccine_table = new PdfPTable(4);
            int cellHeight = 0;

            if (pageSize == PageSize.A5) {
                cellHeight = 4;
            } else {
                cellHeight = 6;
            }
            boolean firstHeaderTime = true;
            int count =0;
            Iterator<BillData> billsIterator = mInvoiceDataFormatted.iterator();
            while (billsIterator.hasNext()){
                BillData billData = billsIterator.next();
                // Only billed vaccination entries count, and the first one also creates the
                // heading and header row.
                if(billData.getItemType()==DetailBillRecyclerAdapter.VACCINATION && billData.isItemBilled()){

                    if(firstHeaderTime){
                        Paragraph vaccineBillHeader = new Paragraph();
                        vaccineBillHeader.setFont(defaultBoldFont);
                        vaccineBillHeader.add("VACCINATION");
                        vaccineBillHeader.setAlignment(Paragraph.ALIGN_CENTER);
                        document.add(vaccineBillHeader);
                        vaccine_table = new PdfPTable(4);
                        vaccine_table.setSpacingBefore(10);
                        vaccine_table.setWidthPercentage(100);
                        vaccine_table.setWidths(new int[]{6, 5, 6, 3});
                        //header row
                        vaccine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.medicine_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        vaccine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.quantity_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        vaccine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.medicine_price_heading),
                                        2, 1, Element.ALIGN_CENTER));
                        vaccine_table.addCell(
                                createCellWithSemiBoldFontAndColor(mContext.getResources().getString(R.string.amount_heading),
                                        2, 1, Element.ALIGN_CENTER));

                        vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                        firstHeaderTime = false;
                    }
                    count = count +1;

                    float quantity = billData.getQuantity();
                    // As for medicines, amount is price times quantity, and vaccineTotal feeds the
                    // vaccine discount rows.
                    double amount = (billData.getPrice() * billData.getQuantity());
                    vaccineTotal = (float) (vaccineTotal + amount);

                    vaccine_table.addCell(createCell(mContext.getString(R.string.medicine_name, count,
                            billData.getName()),0, 1, Element.ALIGN_LEFT, cellHeight));
                    vaccine_table.addCell(createCell(String.valueOf(quantity),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(String.valueOf(billData.getPrice()),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(String.valueOf(amount),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                }
            }

            // Without billed vaccinations this adds the empty placeholder table created at the
            // start of the section.
            document.add(vaccine_table);

        } catch (DocumentException ex) {
            ex.printStackTrace();
        }

        // Vaccine discount rows
        try {
            PdfPTable vaccine_table = new PdfPTable(4);
            vaccine_table.setSpacingBefore(10);
            vaccine_table.setWidthPercentage(100);
            vaccine_table.setWidths(new int[]{6, 5, 6, 3});

            int cellHeight = 0;

            if (pageSize == PageSize.A5) {
                cellHeight = 4;
            } else {
                cellHeight = 6;
            }

            for (BillData billData: mInvoiceDataFormatted) {

                // Matches discount entries of type DISCOUNT_TYPE_VACC and uses getDiscountVaccine
                // in place of the medicine discount.
                if(billData.getItemType()==DetailBillRecyclerAdapter.DISCOUNT && billData.isItemBilled() && billData.getDiscountType()==DetailBillRecyclerAdapter.DISCOUNT_TYPE_VACC){

                    vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    double discount = billData.getDiscountVaccine();

                    vaccine_table.addCell(createCell("VACCINE DISCOUNT(%)", 0, 1,
                            Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(String.valueOf(billData.getDiscountVaccine()),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                    vaccine_table.addCell(createCell(" ", 0, 1, Element.ALIGN_CENTER, cellHeight));
                    // Discount amount is percentage * vaccineTotal * 0.01; 5 percent of 400.0
                    // shows 20.0.
                    vaccine_table.addCell(createCell(String.valueOf(billData.getDiscountVaccine()*vaccineTotal*0.01f),
                            0, 1, Element.ALIGN_CENTER, cellHeight));
                }

            }
            // Added after the loop whether or not any vaccine discount row was written.
            document.add(vaccine_table);
        }catch (DocumentException ex){
            ex.printStackTrace();
        }

    }

    /**
     * Generate the qr code image
     * @param prescriptionId text to be encoded
     * @return QR code bitmap, or null if encoding fails
     */
    Bitmap encodeAsBitmap(String prescriptionId) throws WriterException {
        BitMatrix result;
        // Asks the QR writer for a 512 by 512 matrix; the declared WriterException is the iText
        // qrcode class, while the encoder's own WriterException is caught below and turned into a
        // null result.
        int size = 512;
        try {
            result = new MultiFormatWriter().encode(prescriptionId,
                    BarcodeFormat.QR_CODE, size, size, null);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
            return null;
        }
        // The bitmap size is taken from the returned matrix rather than from the requested size.
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are filled row by row, so module (x, y) goes to index y * w + x; with w = 512,
        // (3, 2) lands at index 1027. Set modules become black and all others white.
        for (int y = 0; y < h; y++) {
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = result.get(x, y) ? Color.BLACK:Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels,0,size,0,0,w,h);
        return bitmap;
    }

    /**
     * Method to get pdf cell.
     * @param text,alignment
     */

    public PdfPCell getCell(String text, int alignment) {
        // Borderless cell in defaultRegularFont with 3 points of padding on every side; used for
        // the header and patient rows.
        PdfPCell cell = new PdfPCell(new Phrase(text,defaultRegularFont));
        cell.setPadding(3);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Method to get pdf cell.
     * @param text,alignment,font
     */

    public PdfPCell getCell(Phrase text, int alignment, Font font) {
        // The phrase keeps the fonts of its own chunks, which is how the mixed regular and bold
        // GST and doctor lines keep both styles.
        PdfPCell cell = new PdfPCell(text);
        cell.setPadding(3);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Method to get pdf cell.
     * @param text,alignment,font
     */

    public PdfPCell getCell(String text, int alignment, Font font) {
        // Like getCell(String, int) but with the caller's font, used for the bold clinic name.
        PdfPCell cell = new PdfPCell(new Phrase(text,font));
        cell.setPadding(3);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }
    /**
     * Method to get pdf cell.
     * @param text
     */

    public PdfPCell getCell(String text) {
        // No font is given, so the phrase uses iText's default font, and padding is zero on all
        // sides.
        PdfPCell cell = new PdfPCell(new Phrase(text));
        cell.setPadding(0);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    /**
     * Method to set pdf cell.
     * @param text,borderWidth,colspan,alignment,paddingBottom
     */

    public PdfPCell createCell(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom) {
        // A borderWidth of 0 hides the border, which is how the blank spacer cells in the tables
        // stay invisible; paddingBottom receives the cellHeight value of 4 or 6.
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,defaultRegularFont));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        return pdfCell;
    }

    public PdfPCell createCellWithFont(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom,Font font) {
        // setStyle changes the Font object passed in, so every phrase already built on that same
        // object, smallFont in the item table, shows the change when drawn;
        // createCellWithSemiBoldFont works on a copy for this reason.
        font.setStyle(Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        // All cells from this helper family share this fixed RGB border colour.
        pdfCell.setBorderColor(new BaseColor(208,208,225));
        return pdfCell;
    }

    /**
     * Despite its name, only the left edge gets borderWidth; the top, right and bottom widths are
     * set to 0.
     */
    public PdfPCell createCellWithFontRightBorder(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom,Font font) {
        font.setStyle(Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidthRight(0);
        pdfCell.setBorderWidthLeft(borderWidth);
        pdfCell.setBorderWidthBottom(0);
        pdfCell.setBorderWidthTop(0);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        pdfCell.setBorderColor(new BaseColor(208,208,225));
        return pdfCell;
    }

    /**
     * Applies the same settings as createCellWithFont; addInvoiceItem uses it for the cells of a
     * table's last line.
     */
    public PdfPCell createCellWithFontLastItem(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom,Font font) {
        font.setStyle(Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        pdfCell.setBorderColor(new BaseColor(208,208,225));
        return pdfCell;
    }

    /**
     * Also the same settings as createCellWithFont; used for the amount column of the inner rows
     * and for the summary values.
     */
    public PdfPCell createCellWithFontRightItem(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom,Font font) {
        font.setStyle(Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        pdfCell.setBorderColor(new BaseColor(208,208,225));
        return pdfCell;
    }

    /**
     * Differs from the helpers above only in setting the top and bottom border colours to RGB 255,
     * 255, 255, white, so those edges do not show on a white page.
     */
    public PdfPCell createCellWithFontLastRightItem(String text, float borderWidth, int colspan, int alignment,
                               float paddingBottom,Font font) {
        font.setStyle(Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        pdfCell.setBorderColor(new BaseColor(208,208,225));
        pdfCell.setBorderColorBottom(new BaseColor(255,255,255));
        pdfCell.setBorderColorTop(new BaseColor(255,255,255));
        return pdfCell;
    }

    /**
     * Method to set pdf cell.
     * @param text,colspan,alignment,paddingBottom
     */

    public PdfPCell createCellWithoutBorder(String text, int colspan, int alignment,
                                            float paddingBottom) {
        // Both the zero width and NO_BORDER are set, so no edge of this cell is drawn.
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,defaultRegularFont));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(0);
        pdfCell.setBorder(PdfPCell.NO_BORDER);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        return pdfCell;
    }

    /**
     * Method to set pdf cell.
     * @param text,borderWidth,colspan,alignment,font
     */


    public PdfPCell createCellWithSemiBoldFont(String text, float borderWidth, int colspan, int alignment, Font font) {
        // A bold copy: the phrase keeps its font, and the caller's Font is set back to NORMAL by
        // the next createCellWithFont-style call before the table is drawn.
        font = new Font(font);
        // Bold applies only to the copy made above, so the caller's Font object keeps its own
        // style.
        font.setStyle(Font.BOLD);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,font));
        pdfCell.setPaddingBottom(5);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        // Lite mode drops the grey fill, leaving the heading cells on a white background.
        if (!mSettingsPreferences.getBoolean("enable_lite_mode", false)) {
            pdfCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        }
        return pdfCell;
    }

    public PdfPCell createCellWithSemiBoldFontAndColor(String text, float borderWidth, int colspan, int alignment) {
        // Uses defaultTableHeadingFont, 4 points smaller than the regular text; with 9-point text
        // the headings are 5 points.
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,defaultTableHeadingFont));
        pdfCell.setPaddingBottom(5);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        if (!mSettingsPreferences.getBoolean("enable_lite_mode", false)) {
            pdfCell.setBackgroundColor(BaseColor.LIGHT_GRAY);
        }
        return pdfCell;
    }

    /**
     * Method to set pdf cell.
     * @param text,borderWidth,colspan,alignment,size,paddingBottom
     */
    public PdfPCell createCellWithSize(String text, float borderWidth, int colspan, int alignment,
                                       int size, float paddingBottom) {
        // Builds a new Helvetica font at the given size on each call, independent of the
        // pdf_font_type preference and of the shared default fonts.
        Font smallFont = FontFactory.getFont(FontFactory.HELVETICA,size,Font.NORMAL);
        PdfPCell pdfCell = new PdfPCell(new Phrase(text,smallFont));
        pdfCell.setPaddingBottom(paddingBottom);
        pdfCell.setBorderWidth(borderWidth);
        pdfCell.setColspan(colspan);
        pdfCell.setHorizontalAlignment(alignment);
        return pdfCell;
    }
    /**
     * Page event that writes one fixed line of text centred at the bottom of every page as it
     * ends.
     */
    class MyFooter extends PdfPageEventHelper {
        /**
         * Created once per footer instance and reused on every page: 12-point Helvetica oblique.
         */
        Font ffont = FontFactory.getFont(FontFactory.HELVETICA_OBLIQUE,12);

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            // x is the midpoint of the text area, (right - left) / 2 + leftMargin; on A4, 595
            // points wide with 36-point margins, that is (559 - 36) / 2 + 36 = 297.5, the page
            // centre. y is 10 points below the bottom margin line, so a 36-point bottom margin
            // puts the text 26 points above the page edge.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("This bill is generated by Tealthcare",ffont),
                    (document.right() - document.left()) / 2 + document.leftMargin(),
                    document.bottom() - 10, 0);
        }
    }
}
