/*
 * Stand-in device: a plain camera or NVR for the device SDK replacement (com.ru17.satview.nativeFuntion)
 * to talk to, since no real device can be had here. It answers one JSON object per line over TCP and the
 * SDK's UDP search probe, and keeps what a camera keeps: its user and password, type, channels, a
 * key/value store per channel, record tables, an alarm log and the Wi-Fi networks it sees.
 * Run it as its own program: java standin.StandInDevice <port> <searchPort> <ID> <user> <password>
 * <type 1 IPC|2 NVR> <channels> [face 0|1], then type "alarm <channel> <type>" or "capture"; or start it
 * from a test.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Opens a loopback TCP listener and, when asked, a UDP socket. Each of their loops runs on a
 * daemon thread, and every accepted connection gets a thread of its own. Each line a connection
 * sends is parsed as JSON and handed to answer, which checks User and Password against the current
 * password before dispatching on cmd under the device's monitor. Bad credentials give code -3, and
 * an unknown command or a JSONException while parsing or handling gives -1. A successful subscribe
 * registers that connection's writer, so raiseAlarm (called from main or a test) pushes alarms to
 * it until the connection ends or close runs. Alarm queries compare times as plain strings, return
 * pages of 20 without images, and records operations match rows on the request's Key field, which
 * defaults to ID.
 */
public class StandInDevice implements Closeable {
    public static final int PAGE = 20;
    public final String id;
    public final String user;
    public final int type;
    public final int typeFromDevice;
    public final int channels;
    public final boolean face;
    private final String firstPassword;
    private volatile String password;
    private final Map<String, String> store = new HashMap<>();
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final List<JSONObject> alarms = new ArrayList<>();
    private final List<PrintWriter> subscribers = new ArrayList<>();
    private final List<String> networks = new ArrayList<>();
    private int reboots;
    private int lastRecordId;
    private ServerSocket server;
    private DatagramSocket search;

    public StandInDevice(String id, String user, String password, int type, int typeFromDevice, int channels, boolean face) {
        this.id = id;
        this.user = user;
        this.firstPassword = password;
        this.password = password;
        this.type = type;
        this.typeFromDevice = typeFromDevice;
        this.channels = channels;
        this.face = face;
    }

    /** Listens on 127.0.0.1 at the port (0: any) and, when searchPort is above 0, for the search probe. */
    public int start(int port, int searchPort) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    if (server.isClosed()) {
                        // Accepted as the device was closing: it answers no more.
                        socket.close();
                        return;
                    }
                    daemon(() -> serve(socket));
                } catch (IOException e) {
                    return;
                }
            }
        });
        if (searchPort > 0) {
            search = new DatagramSocket(searchPort, InetAddress.getLoopbackAddress());
            daemon(this::answerSearch);
        }
        return server.getLocalPort();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public String getPassword() {
        return password;
    }

    public synchronized int getReboots() {
        return reboots;
    }

    /** How many connections wait for alarms. */
    public synchronized int getSubscribers() {
        return subscribers.size();
    }

    public synchronized void addNetwork(String ssid) {
        networks.add(ssid);
    }

    public synchronized void put(int channel, String key, String value) {
        store.put(channel + "/" + key, value);
    }

    public synchronized String get(int channel, String key) {
        return store.get(channel + "/" + key);
    }

    /** The operator raises an alarm: it is logged and pushed to every subscriber. */
    public void raiseAlarm(int channel, int alarmType, String time, byte[] image) {
        JSONObject alarm = new JSONObject();
        try {
            alarm.put("device_id", id).put("src_id", channel).put("time", time).put("type", alarmType);
            if (image != null) {
                alarm.put("img", Base64.getEncoder().encodeToString(image));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        List<PrintWriter> targets;
        synchronized (this) {
            alarms.add(alarm);
            targets = new ArrayList<>(subscribers);
        }
        for (PrintWriter out : targets) {
            out.println(new JSONObject(Map.of("alarm", alarm)));
        }
    }

    /** The operator adds a face the device captured at the time ("yyyy-MM-dd HH:mm:ss"). */
    public synchronized void addCapture(String time, byte[] jpg) {
        try {
            table("Capture").add(new JSONObject().put("time", time).put("Image", Base64.getEncoder().encodeToString(jpg)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The records of a table (face libraries, persons, captured faces), kept by the device. */
    public synchronized List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        if (search != null) {
            search.close();
        }
        synchronized (this) {
            for (PrintWriter out : subscribers) {
                out.close();
            }
            subscribers.clear();
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in device");
        thread.setDaemon(true);
        thread.start();
    }

    private JSONObject details() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= channels; i++) {
            list.put(new JSONObject().put("ID", i).put("NickName", "CH" + i).put("Status", 1));
        }
        return new JSONObject().put("ID", id).put("NickName", id).put("LocalPort", getPort())
                .put("DeviceType", type).put("TypeFromDevice", typeFromDevice).put("Channels", list).put("Face", face ? 1 : 0);
    }

    private void answerSearch() {
        byte[] buffer = new byte[2048];
        while (!search.isClosed()) {
            try {
                DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                search.receive(probe);
                String text = new String(probe.getData(), 0, probe.getLength(), StandardCharsets.UTF_8);
                if ("search".equals(new JSONObject(text).optString("cmd"))) {
                    byte[] answer = details().toString().getBytes(StandardCharsets.UTF_8);
                    search.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            } catch (JSONException ignored) {
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
            String line;
            try {
                while ((line = in.readLine()) != null) {
                    JSONObject reply;
                    JSONObject request;
                    try {
                        request = new JSONObject(line);
                        reply = answer(request);
                    } catch (JSONException e) {
                        out.println("{\"code\":-1}");
                        continue;
                    }
                    out.println(reply);
                    if ("subscribe".equals(request.optString("cmd")) && reply.optInt("code") == 0) {
                        synchronized (this) {
                            subscribers.add(out);
                        }
                    }
                }
            } finally {
                // A connection that ended waits for alarms no more.
                synchronized (this) {
                    subscribers.remove(out);
                }
            }
        } catch (IOException ignored) {
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        JSONObject reply = new JSONObject().put("code", 0);
        if (!user.equals(request.optString("User")) || !password.equals(request.optString("Password"))) {
            return reply.put("code", -3);
        }
        int channel = request.optInt("Channel", 1);
        synchronized (this) {
            switch (request.optString("cmd")) {
                case "login":
                case "subscribe":
                    return reply.put("data", details());
                case "get":
                    String value = get(channel, request.optString("Key"));
                    return reply.put("data", value == null ? "" : value);
                case "set":
                    put(channel, request.optString("Key"), request.optString("Value"));
                    return reply;
                case "reboot":
                    reboots++;
                    return reply;
                case "reset":
                    store.clear();
                    password = firstPassword;
                    return reply;
                case "password":
                    password = request.getString("NewPassword");
                    return reply;
                case "wifi":
                    return reply.put("data", new JSONArray(networks).toString());
                case "privilege":
                    if (!user.equals(request.optString("Name"))) {
                        return reply.put("code", -1);
                    }
                    return reply.put("data", new JSONObject().put("User", user).put("Admin", 1).toString());
                case "alarms":
                    return reply.put("data", alarmPage(request).toString());
                case "records":
                    return records(request, reply);
                default:
                    return reply.put("code", -1);
            }
        }
    }

    /** The logged alarms from Begin to End (times as text, both included), page Page (from 1) of 20. */
    private JSONArray alarmPage(JSONObject request) throws JSONException {
        String begin = request.optString("Begin");
        String end = request.optString("End");
        int kind = request.optInt("Type");
        JSONArray page = new JSONArray();
        int skip = (Math.max(request.optInt("Page", 1), 1) - 1) * PAGE;
        for (JSONObject alarm : alarms) {
            String time = alarm.getString("time");
            boolean kept = time.compareTo(begin) >= 0 && time.compareTo(end) <= 0 && (kind == 0 || kind == alarm.getInt("type"));
            if (kept && skip-- <= 0 && page.length() < PAGE) {
                JSONObject copy = new JSONObject(alarm.toString());
                copy.remove("img");
                page.put(copy);
            }
        }
        return page;
    }

    /**
     * Op list, add, update or remove on Table; records are told apart by their Key field. An update
     * changes the fields it is sent and keeps the record's others.
     */
    private JSONObject records(JSONObject request, JSONObject reply) throws JSONException {
        List<JSONObject> rows = table(request.optString("Table"));
        String key = request.optString("Key", "ID");
        JSONObject record = request.optJSONObject("Record");
        String op = request.optString("Op");
        if (op.equals("list")) {
            return reply.put("data", new JSONArray(rows).toString());
        }
        if (record == null) {
            return reply.put("code", -1);
        }
        int found = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).optString(key).equals(record.optString(key))) {
                found = i;
            }
        }
        if (op.equals("add") && found < 0) {
            if (record.optString(key).isEmpty()) {
                record.put(key, String.valueOf(++lastRecordId));
            }
            rows.add(record);
        } else if (op.equals("update") && found >= 0) {
            for (Iterator<String> fields = record.keys(); fields.hasNext(); ) {
                String field = fields.next();
                rows.get(found).put(field, record.get(field));
            }
        } else if (op.equals("remove") && found >= 0) {
            rows.remove(found);
        } else {
            return reply.put("code", -1);
        }
        return reply;
    }

    /**
     * Its operator types "alarm <channel> <type>" to raise an alarm, or "capture" to add a captured face,
     * both at the current time.
     */
    public static void main(String[] args) throws Exception {
        StandInDevice device = new StandInDevice(args[2], args[3], args[4], Integer.parseInt(args[5]), 0,
                Integer.parseInt(args[6]), args.length > 7 && args[7].equals("1"));
        int port = device.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("stand-in device " + device.id + " on 127.0.0.1:" + port);
        BufferedReader operator = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (String line; (line = operator.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            String now = format.format(new java.util.Date());
            if (words[0].equals("alarm") && words.length == 3) {
                device.raiseAlarm(Integer.parseInt(words[1]), Integer.parseInt(words[2]), now, null);
            } else if (words[0].equals("capture")) {
                device.addCapture(now, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            }
        }
        Thread.currentThread().join();
    }
}
