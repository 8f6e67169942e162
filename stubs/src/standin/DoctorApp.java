// Stand-in for the doctor's app, which cannot be had here: a TCP program that, when the pharmacy
// sends "bill_pharmacy", sends the prescriptions of its input file (one InvoiceDataFormatted JSON
// per line) and prints each acknowledgement it gets back. The network's part of finding it
// (DNS-SD) is played by the tests and the start command. Run it alone with
// java -cp ... standin.DoctorApp stubs/prescriptions.jsonl [port].
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class DoctorApp {

    private final ServerSocket serverSocket;
    private final List<String> prescriptions;
    private final PrintStream console;

    public static void main(String[] args) throws Exception {
        DoctorApp app = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0, System.out);
        System.out.println("Doctor's app stand-in listening on port " + app.getPort());
    }

    public static DoctorApp start(String inputFile, int port, PrintStream console) throws IOException {
        return new DoctorApp(inputFile, port, console);
    }

    private DoctorApp(String inputFile, int port, PrintStream console) throws IOException {
        this.prescriptions = Files.readAllLines(Paths.get(inputFile), StandardCharsets.UTF_8);
        this.console = console;
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.equals("bill_pharmacy")) {
                    for (String prescription : prescriptions) {
                        if (!prescription.trim().isEmpty()) {
                            out.println(prescription);
                        }
                    }
                } else {
                    console.println("ack: " + line);
                }
            }
        } catch (IOException e) {
            console.println("connection closed: " + e.getMessage());
        }
    }
}
