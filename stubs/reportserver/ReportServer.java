// Stands in for the remote report server (not available here) that receives helper mode's reports,
// feedback and debug logs. Run: java -cp target/classes reportserver.ReportServer [port] [folder]
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Accepts multipart POSTs to /report, /feedback and /debug on 127.0.0.1 and keeps each one. */
public class ReportServer {

    /** One POST: its path ("report", "feedback" or "debug"), its form fields and its file part. */
    public static class Submission {
        public final String path;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public String fileName;
        public byte[] file;

        Submission(String path) {
            this.path = path;
        }
    }

    private final HttpServer server;
    private final List<Submission> received = new CopyOnWriteArrayList<>();
    private final File folder;

    private ReportServer(int port, File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                int status = receive(exchange);
                byte[] answer = (status == 200 ? "OK\n" : "Error " + status + "\n").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        };
        for (String path : new String[] {"/report", "/feedback", "/debug"})
            server.createContext(path, handler);
        server.start();
    }

    /** Starts a server keeping submissions in memory only. */
    public static ReportServer start(int port) throws IOException {
        return new ReportServer(port, null);
    }

    public List<Submission> received() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private int receive(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!path.matches("/(report|feedback|debug)"))
            return 404;
        if (!exchange.getRequestMethod().equals("POST"))
            return 405;
        Matcher boundary = Pattern.compile("multipart/form-data;.*boundary=\"?([^\";]+)")
                .matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find())
            return 400;
        InputStream in = exchange.getRequestBody();
        Submission submission = parse(path.substring(1), boundary.group(1), in.readAllBytes());
        if (submission == null)
            return 400;
        received.add(submission);
        if (folder != null)
            save(submission);
        return 200;
    }

    /** Splits a multipart/form-data body into fields and the one file part; null if malformed. */
    static Submission parse(String path, String boundary, byte[] body) {
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.UTF_8);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
        Submission submission = new Submission(path);
        int at = indexOf(data, delimiter, 0);
        if (at != 0)
            return null;
        while (true) {
            int start = at + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-')
                return submission;
            int next = indexOf(data, delimiter, start);
            int headersAt = indexOf(data, headerEnd, start);
            if (next < 0 || headersAt < 0 || headersAt > next)
                return null;
            String headers = new String(data, start, headersAt - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersAt + headerEnd.length, next);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name == null)
                return null;
            if (fileName != null) {
                submission.fileName = fileName;
                submission.file = content;
            } else {
                submission.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
    }

    private static String attribute(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        search:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue search;
            return i;
        }
        return -1;
    }

    /** Writes a submission to folder/<n>/fields.txt (path first, then name=value lines) and its file. */
    private void save(Submission submission) throws IOException {
        int n = 1;
        while (new File(folder, String.valueOf(n)).exists())
            n++;
        File dir = new File(folder, String.valueOf(n));
        dir.mkdirs();
        StringBuilder text = new StringBuilder("path=" + submission.path + "\n");
        for (Map.Entry<String, String> field : submission.fields.entrySet())
            text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        write(new File(dir, "fields.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
        if (submission.file != null)
            write(new File(dir, new File(submission.fileName).getName()), submission.file);
        System.out.println(submission.path + " -> " + dir);
    }

    private static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** Arguments: [port (8377)] [folder (target/reports)]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8377;
        File folder = new File(args.length > 1 ? args[1] : "target/reports");
        new ReportServer(port, folder);
        System.out.println("Report server on http://127.0.0.1:" + port + "/ writing to " + folder);
    }
}
