// Stand-in for the pharmacy's account server (https://api.pharmacy-backend.example/hospital/...)
// and its inventory server (https://invoices.example/patient_bills/...), which cannot be reached
// here. One HTTPS server answers both hosts: it keeps accounts and sessions in memory, and bills
// against an inventory read from stubs/inventory.json. Run it alone with
// java -cp ... standin.InventoryServer [port] (default 443).
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class InventoryServer {

    private final HttpsServer server;
    private final JsonArray doctors;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final List<Map<String, String>> accounts = new ArrayList<>();
    private final Set<Integer> sessions = new HashSet<>();
    private final Random random = new Random();
    private int billCount;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 443, "stubs/inventory.json");
        System.out.println("Stand-in server running");
    }

    public static InventoryServer start(int port, String dataFile) throws Exception {
        return new InventoryServer(port, dataFile);
    }

    private InventoryServer(int port, String dataFile) throws Exception {
        JsonObject data;
        try (FileReader reader = new FileReader(dataFile)) {
            data = new Gson().fromJson(reader, JsonObject.class);
        }
        doctors = data.getAsJsonArray("doctors");
        for (int i = 0; i < data.getAsJsonArray("items").size(); i++) {
            JsonObject item = data.getAsJsonArray("items").get(i).getAsJsonObject();
            items.put(item.get("id").getAsString(), item);
        }
        char[] password = System.getProperty("stub.storepass", "stubpass").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String query = exchange.getRequestURI().getRawQuery();
        List<String[]> params = parse(exchange.getRequestMethod().equals("POST") ? body : query);
        String path = exchange.getRequestURI().getPath();
        String answer;
        switch (path) {
            case "/hospital/register":
                answer = register(params);
                break;
            case "/hospital/login":
                answer = login(params, exchange);
                break;
            case "/hospital/logout":
                answer = sessions.remove(Integer.valueOf(first(params, "DOCTOR_ID"))) ? "Ok" : "Error";
                break;
            case "/hospital/reset_password":
                answer = resetPassword(first(params, "PHONE_NUMBER"));
                break;
            case "/patient_bills/checkItems":
                answer = bill(params, false);
                break;
            case "/patient_bills/generateBill":
                answer = bill(params, true);
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String register(List<String[]> params) {
        if (account("PHONE_NUMBER", first(params, "PHONE_NUMBER")) != null) {
            return "This phone number is already registered";
        }
        Map<String, String> account = new HashMap<>();
        for (String[] param : params) {
            account.put(param[0], param[1]);
        }
        account.put("HOSPITAL_ID", String.valueOf(accounts.size() + 1));
        accounts.add(account);
        return "Success";
    }

    private String login(List<String[]> params, HttpExchange exchange) {
        String phone = first(params, "PHONE_NUMBER");
        Map<String, String> account = phone != null ? account("PHONE_NUMBER", phone) : account("EMAIL", first(params, "EMAIL"));
        if (account == null || !account.get("PASSWORD").equals(first(params, "PASSWORD"))) {
            return "Invalid credentials";
        }
        int hospitalId = Integer.parseInt(account.get("HOSPITAL_ID"));
        if (!sessions.add(hospitalId)) {
            return "this device already logged in ...";
        }
        exchange.getResponseHeaders().add("Set-Cookie", "session=" + Integer.toHexString(random.nextInt()) + "; Path=/");
        JsonObject login = new JsonObject();
        login.addProperty("HOSPITAL_ID", hospitalId);
        login.addProperty("NAME", account.get("NAME"));
        login.addProperty("PHONE_NUMBER", account.get("PHONE_NUMBER"));
        login.addProperty("EMAIL", account.get("EMAIL"));
        login.addProperty("REFERRAL_CODE", "REF" + hospitalId);
        login.addProperty("PATIENT_COUNTER", 0);
        JsonObject address = new JsonObject();
        address.addProperty("LINE_1", account.get("LINE_1"));
        address.addProperty("STREET", account.get("STREET"));
        address.addProperty("CITY", account.get("CITY"));
        address.addProperty("PIN", Integer.parseInt(account.get("PIN")));
        JsonArray addresses = new JsonArray();
        addresses.add(address);
        login.add("ADDRESS", addresses);
        login.add("DOCTORS", doctors);
        return login.toString();
    }

    private String resetPassword(String phone) {
        Map<String, String> account = account("PHONE_NUMBER", phone);
        if (account == null) {
            return "Error";
        }
        String password = "pw" + (10000 + random.nextInt(90000));
        account.put("PASSWORD", password);
        System.out.println("New password for " + phone + ": " + password);
        return "Ok";
    }

    /**
     * checkItems and generateBill: per requested item, a line for each batch the count is drawn
     * from (the requested batch first, then the others), "Item not available" for an unknown item.
     * generateBill also takes the stock and numbers the bill.
     */
    private String bill(List<String[]> params, boolean generate) {
        float discount = Float.parseFloat(generate ? first(params, "discount") : first(params, "doctorDiscount"));
        JsonArray lines = new JsonArray();
        float totalDue = 0, totalDiscount = 0, totalCgst = 0;
        List<String> ids = all(params, "items[][itemid]");
        List<String> counts = all(params, "items[][itemCount]");
        List<String> batches = all(params, "items[][batchid]");
        for (int i = 0; i < ids.size(); i++) {
            JsonObject item = items.get(ids.get(i));
            if (item == null) {
                JsonObject line = new JsonObject();
                line.addProperty("itemid", ids.get(i));
                line.addProperty("itemName", "Item not available");
                lines.add(line);
                continue;
            }
            long wanted = Long.parseLong(counts.get(i));
            List<JsonObject> order = new ArrayList<>();
            for (int b = 0; b < item.getAsJsonArray("batches").size(); b++) {
                JsonObject batch = item.getAsJsonArray("batches").get(b).getAsJsonObject();
                order.add(batch.get("batch").getAsString().equals(batches.get(i)) ? 0 : order.size(), batch);
            }
            for (JsonObject batch : order) {
                int take = (int) Math.min(wanted, batch.get("stock").getAsInt());
                if (take <= 0) {
                    continue;
                }
                wanted -= take;
                float gst = item.get("gst").getAsFloat();
                float mrp = batch.get("mrp").getAsFloat();
                float gross = mrp / (1 + gst / 100);
                float lineDiscount = gross * take * discount / 100;
                float taxable = gross * take - lineDiscount;
                float halfGst = taxable * gst / 200;
                float netAmt = taxable + 2 * halfGst;
                JsonObject line = new JsonObject();
                line.addProperty("itemid", ids.get(i));
                line.addProperty("itemName", item.get("name").getAsString());
                line.addProperty("batchid", batch.get("batch").getAsString());
                line.addProperty("expiry", batch.get("expiry").getAsString());
                line.addProperty("mfgr", item.get("manufacturer").getAsString());
                line.addProperty("mrp", mrp);
                line.addProperty("itemCount", take);
                line.addProperty("itemDisc", round(lineDiscount));
                line.addProperty("itemGross", round(gross));
                line.addProperty("CGST", round(halfGst));
                line.addProperty("SGST", round(halfGst));
                line.addProperty("netRate", round(netAmt / take));
                line.addProperty("netAmt", round(netAmt));
                lines.add(line);
                totalDue += netAmt;
                totalDiscount += lineDiscount;
                totalCgst += halfGst;
                if (generate) {
                    batch.addProperty("stock", batch.get("stock").getAsInt() - take);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("lineitems", lines);
        answer.addProperty("totalAmtDue", round(totalDue));
        if (generate) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("IST"));
            answer.addProperty("billNo", String.format(Locale.ENGLISH, "INV-%04d", ++billCount));
            answer.addProperty("billDate", format.format(new Date()));
            answer.addProperty("customerId", Integer.parseInt(first(params, "doctorId")));
            answer.addProperty("patientId", first(params, "patientId"));
            answer.addProperty("totalDiscount", round(totalDiscount));
            answer.addProperty("totalcGST", round(totalCgst));
            answer.addProperty("totalsGST", round(totalCgst));
            answer.addProperty("consultationFee", Float.parseFloat(first(params, "consultationFee")));
        }
        return answer.toString();
    }

    private static float round(float value) {
        return Math.round(value * 100) / 100f;
    }

    private Map<String, String> account(String key, String value) {
        for (Map<String, String> account : accounts) {
            if (value != null && value.equals(account.get(key))) {
                return account;
            }
        }
        return null;
    }

    private static List<String[]> parse(String text) throws IOException {
        List<String[]> params = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return params;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.add(new String[]{URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8")});
            }
        }
        return params;
    }

    private static String first(List<String[]> params, String name) {
        List<String> values = all(params, name);
        return values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(List<String[]> params, String name) {
        List<String> values = new ArrayList<>();
        for (String[] param : params) {
            if (param[0].equals(name)) {
                values.add(param[1]);
            }
        }
        return values;
    }
}
