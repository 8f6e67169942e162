package com.selvoto.pharmacyapp;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvoto.pharmacyapp.activity.BillingActivity;
import com.selvoto.pharmacyapp.data.PharmacyContract;
import com.selvoto.pharmacyapp.data.dto.BillData;
import com.selvoto.pharmacyapp.dnssd.ChatConnection;
import com.selvoto.pharmacyapp.dnssd.DNSSDHelper;
import com.selvoto.pharmacyapp.fragment.BillDetailFragment;
import com.selvoto.pharmacyapp.service.CloseService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.DoctorApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingQueueTest {

    /**
     * Resolver of the Robolectric application, the same provider the activities write to.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private DoctorApp doctorApp;

    @After
    public void tearDown() throws Exception {
        DNSSDHelper.getInstance().onReset();
        shadowOf(Looper.getMainLooper()).idle();
        if (doctorApp != null) {
            doctorApp.stop();
        }
    }

    /** Plays the network's part: the doctor's app is found and resolves to this machine. */
    static void discoverDoctorApp(BillingActivity activity, int port) throws Exception {
        // Shadow.extract gives access to the listeners the activity registered with the
        // NsdManager.
        ShadowNsdManager nsd = Shadow.extract(activity.getSystemService(NsdManager.class));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("doctor");
        service.setServiceType(DNSSDHelper.SERVICE_TYPE);
        // Only the first discovery listener for the service type is told of the find; the test
        // relies on there being exactly one.
        nsd.getDiscoveryListeners(DNSSDHelper.SERVICE_TYPE).get(0).onServiceFound(service);
        // Host and port are set after onServiceFound, as a resolve would supply them. The resolve
        // listener is fetched only afterwards because it exists only once the app asks to resolve
        // the found service, and get(0) throws if it did not.
        service.setHost(InetAddress.getByName("127.0.0.1"));
        service.setPort(port);
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
    }

    private int acks() {
        String text = new String(printed.toByteArray(), StandardCharsets.UTF_8);
        // The -1 limit keeps trailing empty pieces, so a marker at the very end still counts; for
        // text holding the marker twice, split gives three pieces and the method returns 2.
        return text.split("\"status\":2", -1).length - 1;
    }

    private BillingActivity startWithDoctorApp(String inputFile) throws Exception {
        // Port 0 is passed, and the port actually bound is read back through getPort for
        // discovery.
        doctorApp = DoctorApp.start(inputFile, 0, new PrintStream(printed, true));
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        discoverDoctorApp(activity, doctorApp.getPort());
        return activity;
    }

    static RecyclerView queue(BillingActivity activity) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(BillingActivity.BILLED_PATIENT_FRAGMENT_TAG);
        return (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    static BillDetailFragment detail(BillingActivity activity) {
        return (BillDetailFragment) activity.getFragmentManager().findFragmentByTag(BillingActivity.BILL_DETAIL_FRAGMENT_TAG);
    }

    static View queueRow(BillingActivity activity, int position) {
        RecyclerView queue = queue(activity);
        // measure(0, 0) passes UNSPECIFIED specs; together with the 2000-pixel layout, this binds
        // view holders so a row can be fetched.
        queue.measure(0, 0);
        queue.layout(0, 0, 480, 2000);
        return queue.findViewHolderForAdapterPosition(position).itemView;
    }

    static String queueName(BillingActivity activity, int position) {
        return ((TextView) queueRow(activity, position).findViewById(R.id.tvPatientName)).getText().toString();
    }

    private List<String> rows(String sql) {
        // The SQL expression is passed as the projection column, so each row comes back as one
        // computed string; ordering by _id keeps insertion order.
        Cursor cursor = resolver.query(PharmacyContract.MedicineInBillsEntry.CONTENT_URI, new String[]{sql}, null, null, "_id");
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
        cursor.close();
        return rows;
    }

    private int count(Uri uri) {
        Cursor cursor = resolver.query(uri, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void prescriptionsFromTheDoctorsAppQueueUpAsBills() throws Exception {
        BillingActivity activity = startWithDoctorApp(System.getProperty("stub.dir") + "/prescriptions.jsonl");
        // Three acks, three toasts and three queue rows must all hold together, since
        // acknowledgements and the UI update arrive independently.
        Stand.waitUntil(() -> acks() == 3 && ShadowToast.shownToastCount() == 3 && queue(activity).getAdapter().getItemCount() == 3);
        assertTrue(ShadowToast.showedToast("Bill Queue updated"));
        View flag = activity.findViewById(R.id.service_flag);
        assertEquals(View.VISIBLE, flag.getVisibility());

        // the same patient (user name) is reused; a medicine listed twice is one row
        assertEquals(2, count(PharmacyContract.PatientEntry.CONTENT_URI));
        assertEquals(3, count(PharmacyContract.BillsEntry.CONTENT_URI));
        // Quantities are summed per bill, so a medicine listed twice in one prescription appears
        // as a single row.
        assertEquals("[Paracetamol 500mg:17.0, Amoxicillin 250mg:6.0, Cough syrup 100ml:1.0, Paracetamol 500mg:4.0]",
                rows("medicine_name || ':' || med_quantity").toString());
        assertEquals(1, count(PharmacyContract.VaccineInBillsEntry.CONTENT_URI));

        // the first bill is selected and shown: fee, header, then its items
        assertEquals(queueName(activity, 0), detail(activity).getPatient().getName());
        // More than two rows means at least one item follows the fee and header rows.
        assertTrue(detail(activity).getBillDataArrayList().size() > 2);

        // a recreated billing screen does not start a second discovery
        BillingActivity recreated = Robolectric.buildActivity(BillingActivity.class).setup().get();
        ShadowNsdManager nsd = Shadow.extract(activity.getSystemService(NsdManager.class));
        // The recreated screen has been built, yet the NsdManager still holds a single discovery
        // listener.
        assertEquals(1, nsd.getDiscoveryListeners(DNSSDHelper.SERVICE_TYPE).size());

        // removing the task resets the helper through CloseService, and the flag goes off
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CloseService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(CloseService.class, service).create().get().onTaskRemoved(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, recreated.findViewById(R.id.service_flag).getVisibility());
        // After the reset the shadow holds no discovery listeners for the type, so it returns null
        // rather than an empty list.
        assertEquals(null, nsd.getDiscoveryListeners(DNSSDHelper.SERVICE_TYPE));
    }

    @Test
    public void aLineThatIsNoPrescriptionIsSkippedAndAMedicineListedThriceIsSummed() throws Exception {
        // Line index 1 of the stub file is the Sunita Devi prescription, reused here with its
        // medicine list replaced.
        String sunita = Files.readAllLines(Paths.get(System.getProperty("stub.dir"), "prescriptions.jsonl")).get(1);
        String paracetamol = "{\"name\":\"Paracetamol 500mg\",\"route\":\"TABLET\",\"goFrugalItemId\":\"101\","
                + "\"medicineQuantity\":{\"dosesPerDay\":1,\"days\":2}}";
        File input = File.createTempFile("prescriptions", ".jsonl");
        input.deleteOnExit();
        // The first two lines are not prescriptions and produce no ack or toast; the third lists
        // the same Paracetamol three times.
        Files.write(input.toPath(), java.util.Arrays.asList("hello from the doctor", "null",
                sunita.substring(0, sunita.indexOf("\"listOfMedicine\"")) + "\"listOfMedicine\":[" + paracetamol + "," + paracetamol + "," + paracetamol + "]}"));
        BillingActivity activity = startWithDoctorApp(input.getPath());
        Stand.waitUntil(() -> acks() == 1 && queue(activity).getAdapter().getItemCount() == 1);
        assertEquals("Sunita Devi", queueName(activity, 0));
        assertEquals(1, ShadowToast.shownToastCount());
        // Each copy asks for 1 dose a day for 2 days, which is 2 tablets, so the three copies sum
        // to 6.0.
        assertEquals("[Paracetamol 500mg:6.0]", rows("medicine_name || ':' || med_quantity").toString());
    }

    @Test
    public void aDoctorsAppThatConnectsToThePharmacyIsAskedForItsBills() throws Exception {
        // The loop below expects this connection to be listening on port 1300 once it is
        // constructed.
        ChatConnection connection = new ChatConnection(new Handler(Looper.getMainLooper()), null, RuntimeEnvironment.getApplication());
        Socket doctor = null;
        // Retries while the server is not yet accepting; after 100 failed tries, about five
        // seconds at 50 ms each, the assertion fails the test.
        for (int i = 0; doctor == null; i++) {
            try {
                doctor = new Socket("127.0.0.1", 1300);
            } catch (java.net.ConnectException e) {
                assertTrue(i < 100);
                Thread.sleep(50);
            }
        }
        // a second server cannot take the port, and tearing it down is safe
        new ChatConnection(new Handler(Looper.getMainLooper())).tearDown();
        // A ten-second read timeout keeps readLine from blocking forever if the server never
        // writes.
        doctor.setSoTimeout(10000);
        BufferedReader in = new BufferedReader(new InputStreamReader(doctor.getInputStream(), StandardCharsets.UTF_8));
        // The server speaks first with bill_pharmacy; the test then answers with one prescription
        // line and expects an ack with status 2.
        assertEquals("bill_pharmacy", in.readLine());
        new PrintWriter(doctor.getOutputStream(), true).println(
                Files.readAllLines(Paths.get(System.getProperty("stub.dir"), "prescriptions.jsonl")).get(1));
        assertTrue(in.readLine().contains("\"status\":2"));
        // One stored bill confirms that the prescription was saved, not only acknowledged.
        assertEquals(1, count(PharmacyContract.BillsEntry.CONTENT_URI));
        connection.tearDown();
        doctor.close();
    }

    @Test
    public void queueShowsTheDisplayWindowNewestFirstAndTappingShowsThatBill() {
        Stand.storeBill("Older", "OL-1", "9800000001", 3, 100f, "Cough syrup 100ml:103:1");
        long newest = Stand.storeBill("Newest", "NE-1", "9800000002", 1, 100f, "Paracetamol 500mg:101:2");
        Stand.storeBill("Outside", "OU-1", "9800000003", 30, 100f, "Amoxicillin 250mg:102:2");
        BillingActivity activity = Robolectric.buildActivity(BillingActivity.class).setup().get();
        // Only the two bills within the default display window are queued; the one stored with 30
        // is left out.
        Stand.waitUntil(() -> queue(activity).getAdapter().getItemCount() == 2);
        assertEquals("Newest", queueName(activity, 0));
        assertEquals("Older", queueName(activity, 1));
        CardView firstCard = (CardView) queueRow(activity, 0);
        // The first card, selected on load, is white.
        assertEquals(activity.getResources().getColor(R.color.white), firstCard.getCardBackgroundColor().getDefaultColor());
        // Position 2 is the first item, after the fee and header rows.
        assertEquals("Paracetamol 500mg", detail(activity).getBillDataArrayList().get(2).getName());

        queueRow(activity, 1).performClick();
        assertEquals("Older", detail(activity).getPatient().getName());
        assertEquals("Cough syrup 100ml", detail(activity).getBillDataArrayList().get(2).getName());

        // commit writes synchronously, so the next activity reads the Show All setting.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("patient_display_time_settings", "Show All").commit();
        BillingActivity showAll = Robolectric.buildActivity(BillingActivity.class).setup().get();
        Stand.waitUntil(() -> queue(showAll).getAdapter().getItemCount() == 3);
        assertEquals("Outside", queueName(showAll, 2));

        // a reload with fewer rows keeps the tapped bill selected
        queueRow(showAll, 2).performClick();
        // Deleting the newest bill shrinks the queue to two rows once it reloads.
        resolver.delete(PharmacyContract.BillsEntry.CONTENT_URI, "_id = ?", new String[]{String.valueOf(newest)});
        Stand.waitUntil(() -> queue(showAll).getAdapter().getItemCount() == 2);
        assertEquals("Outside", detail(showAll).getPatient().getName());
    }
}
