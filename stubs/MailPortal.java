/*
 * Stand-in for the ministry's mail portal, which can't be had here: a small working server, written
 * with the JDK alone, that answers every call the app makes (form posts, multipart where a file goes)
 * with JSON computed from an in-memory store. The store is loaded at start from seed.txt beside this
 * file; logins make tokens, lists filter and page, reads and histories look letters up, and each
 * distribution stores a new letter whose uploaded file is served back by GET, as are the users' photos
 * and parafs that the seed names.
 *
 * Start: java stubs/MailPortal.java [port, 8080] [seed, stubs/seed.txt]. It speaks https only, on
 * 127.0.0.1 only, with the self-signed key of stubs/portal.p12, which its clients must trust.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MailPortal {

    static final class User {
        String id, username, md5, nama, golongan, jabatan, unitkerja, photo, paraf;
    }

    static final class Mail {
        String id, origin, from, to, sifat, tgl, perihal, ringkasan, catatan, diproses, batas;
        boolean dibaca;
        final Map<String, byte[]> files = new LinkedHashMap<>(); // uploaded name -> content
        String fileSurat; // name of the letter's own file among files, or null
    }

    static final class History {
        String mailId, from, to, tglKirim, tglBaca;
    }

    /** A refusal: the portal answers {"status":code,"error":{"title","detail"}}. */
    static final class Refusal extends RuntimeException {
        final String code, title;

        Refusal(String code, String title, String detail) {
            super(detail);
            this.code = code;
            this.title = title;
        }
    }

    private static final DateTimeFormatter TGL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /** The server's key and certificate; the certificate is also a trusted entry, for the tests' JVM. */
    private static final Path KEYSTORE = Paths.get("stubs/portal.p12");
    private static final char[] KEYSTORE_PASSWORD = "stand-in-portal".toCharArray();

    private final String base;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> origins = new LinkedHashMap<>();
    private final Map<String, String> sifats = new LinkedHashMap<>();
    private final Map<String, Mail> mails = new LinkedHashMap<>();
    private final List<History> histories = new ArrayList<>();
    private Path seedFolder; // where the seed's photo and paraf files are

    private MailPortal(int port) {
        this.base = "https://127.0.0.1:" + port + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Paths.get(args.length > 1 ? args[1] : "stubs/seed.txt"));
        System.out.println("Mail portal stand-in on https://127.0.0.1:" + port + "/");
    }

    public static MailPortal start(int port, Path seed) throws IOException {
        MailPortal portal = new MailPortal(port);
        portal.load(seed);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", portal::handle);
        // A connection of another protocol (a client speaking plain http to it) must not stall the others.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return portal;
    }

    private static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, KEYSTORE_PASSWORD);
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, KEYSTORE_PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException("can't use " + KEYSTORE, e);
        }
    }

    /** Empties the store, then fills it from the seed file. */
    public synchronized void load(Path seed) throws IOException {
        users.clear();
        tokens.clear();
        origins.clear();
        sifats.clear();
        mails.clear();
        histories.clear();
        seedFolder = seed.toAbsolutePath().getParent();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user":
                    User u = new User();
                    u.id = f[1]; u.username = f[2]; u.md5 = f[3]; u.nama = f[4];
                    u.golongan = f[5]; u.jabatan = f[6]; u.unitkerja = f[7]; u.photo = f[8]; u.paraf = f[9];
                    users.put(u.id, u);
                    break;
                case "origin":
                    origins.put(f[1], f[2]);
                    break;
                case "sifat":
                    sifats.put(f[1], f[2]);
                    break;
                case "mail":
                    Mail m = new Mail();
                    m.id = f[1]; m.origin = f[2]; m.from = f[3]; m.to = f[4]; m.sifat = f[5]; m.tgl = f[6];
                    m.perihal = f[7]; m.ringkasan = f[8]; m.catatan = f[9]; m.dibaca = f[10].equals("1");
                    m.diproses = f[11]; m.batas = f[12];
                    mails.put(m.id, m);
                    break;
                case "history":
                    histories.add(history(f[1], f[2], f[3], f[4], f[5]));
                    break;
                default:
                    throw new IOException("unknown seed line: " + line);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (exchange.getRequestMethod().equals("GET")) {
                serveFile(exchange, path);
                return;
            }
            Map<String, String> form = new HashMap<>();
            Map<String, Map.Entry<String, byte[]>> uploads = new HashMap<>();
            readBody(exchange, form, uploads);
            String answer;
            try {
                answer = answer(path, query(exchange.getRequestURI().getRawQuery()).get("key"), form, uploads);
            } catch (Refusal r) {
                answer = "{\"status\":" + str(r.code) + ",\"error\":{\"title\":" + str(r.title)
                        + ",\"detail\":" + str(r.getMessage()) + "}}";
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer to a post, or null for an address the portal does not have. */
    private String answer(String path, String key, Map<String, String> form,
                          Map<String, Map.Entry<String, byte[]>> uploads) {
        switch (path) {
            case "api/login":
                return login(form.get("username"), form.get("password"));
            case "esaki/ws/jumlah_inbox_unread":
                long unread = mails.values().stream()
                        .filter(m -> m.to.equals(form.get("user_id")) && !m.dibaca).count();
                return ok(List.of(row("jumlah", String.valueOf(unread))));
            case "esaki/ws/get_sifat_surat":
                return ok(sifats.entrySet().stream().filter(e -> !e.getKey().equals("all"))
                        .map(e -> row("sifat_id", e.getKey(), "sifat_label", e.getValue()))
                        .collect(Collectors.toList()));
            case "esaki/ws/distribusi_surat_masuk":
                return distribusi("1", form, uploads);
            case "esaki/ws/distribusi_surat_keluar":
                return distribusi("2", form, uploads);
            case "esaki/ws/distribusi_laporan":
                return distribusi("3", form, uploads);
            default:
                break;
        }
        User user = key == null ? null : tokens.get(key);
        if (user == null && path.startsWith("api/")) {
            throw new Refusal("401", "Akses Ditolak", "Token tidak valid, silakan login kembali");
        }
        switch (path) {
            case "api/user-details":
                User u = user(form.get("user_id"));
                return ok(List.of(row("pegawai_nama", u.nama, "photo", base + u.photo,
                        "golongan_nama", u.golongan, "jabatan_nama", u.jabatan, "unitkerja_nama", u.unitkerja)));
            case "api/inbox-tabs":
            case "api/outbox-tabs":
                return ok(origins.entrySet().stream()
                        .map(e -> row("origin_id", e.getKey(), "origin_label", e.getValue()))
                        .collect(Collectors.toList()));
            case "api/mail-sifat":
                return ok(sifats.entrySet().stream()
                        .map(e -> row("sifat_id", e.getKey(), "sifat_label", e.getValue()))
                        .collect(Collectors.toList()));
            case "api/inbox-mails":
                return mailList(form, true);
            case "api/outbox-mails":
                return mailList(form, false);
            case "api/inbox-read":
            case "api/outbox-read":
                Mail m = mail(form.get("mail_id"));
                return ok(List.of(row("nama_pegawai_dari", user(m.from).nama, "nama_pegawai_ke", user(m.to).nama,
                        "tgl_surat", m.tgl, "sifat_surat", sifats.get(m.sifat), "perihal", m.perihal,
                        "ringkasan_surat", m.ringkasan, "catatan_disposisi", m.catatan,
                        "file_surat", m.fileSurat == null ? "" : fileAddress(m, m.fileSurat))));
            case "api/inbox-history-distribusi":
            case "api/outbox-history-distribusi":
                String mailId = mail(form.get("mail_id")).id;
                return ok(histories.stream().filter(h -> h.mailId.equals(mailId)).map(h -> {
                    User dari = user(h.from), ke = user(h.to);
                    return row("pegawai_dari", dari.nama, "jabatan_dari", dari.jabatan, "unitkerja_dari", dari.unitkerja,
                            "paraf", base + dari.paraf, "pegawai_ke", ke.nama, "jabatan_ke", ke.jabatan, "unitkerja_ke", ke.unitkerja,
                            "tgl_kirim", h.tglKirim, "tgl_baca", h.tglBaca);
                }).collect(Collectors.toList()));
            case "api/inbox-change-read-status":
                Mail read = mail(form.get("mail_id"));
                if (!read.to.equals(user.id)) {
                    throw new Refusal("403", "Akses Ditolak", "Surat ini bukan untuk Anda");
                }
                read.dibaca = true;
                for (History h : histories) {
                    if (h.mailId.equals(read.id) && h.to.equals(user.id) && h.tglBaca.equals("null")) {
                        h.tglBaca = LocalDateTime.now().format(TGL);
                    }
                }
                return ok(List.of(row("mail_id", read.id)));
            case "api/mail-tujuan-kirim":
                return ok(users.values().stream().filter(t -> !t.id.equals(form.get("user_id")))
                        .map(t -> row("tujuan_id", t.id, "tujuan_label", t.nama))
                        .collect(Collectors.toList()));
            default:
                return null;
        }
    }

    private String login(String username, String password) {
        for (User u : users.values()) {
            if (u.username.equals(username) && u.md5.equals(password)) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                return ok(List.of(row("user_id", u.id, "token", token)));
            }
        }
        throw new Refusal("401", "Login Gagal", "Username atau password salah");
    }

    /** One page of the user's inbox or outbox, newest first; both filters are needed, and "all" passes every origin or sifat. */
    private String mailList(Map<String, String> form, boolean inbox) {
        String userId = form.get("user_id");
        if (form.get("origin_id") == null || form.get("sifat_id") == null) {
            throw new Refusal("400", "Data Tidak Lengkap", "Asal dan sifat surat harus dipilih");
        }
        int numRow = Integer.parseInt(form.getOrDefault("num_row", "30"));
        int page = Integer.parseInt(form.getOrDefault("offset", "0"));
        List<Map<String, String>> rows = mails.values().stream()
                .filter(m -> (inbox ? m.to : m.from).equals(userId))
                .filter(m -> passes(form.get("origin_id"), m.origin) && passes(form.get("sifat_id"), m.sifat))
                .sorted(Comparator.comparing((Mail m) -> Integer.parseInt(m.id)).reversed())
                .skip((long) page * numRow).limit(numRow)
                .map(m -> row("id", m.id, "asal_surat", origins.get(m.origin), "nama_konseptor", user(m.from).nama,
                        "bidang_konseptor", user(m.from).unitkerja, "tgl_dibuat", m.tgl,
                        inbox ? "nama_pengirim" : "nama_penerima", user(inbox ? m.from : m.to).nama,
                        "tgl_dikirim", m.tgl, "perihal", m.perihal, "id_sifat_surat", m.sifat,
                        "label_sifat_surat", sifats.get(m.sifat),
                        "status_dibaca", m.dibaca ? "Sudah Dibaca" : "Belum Dibaca",
                        "status_diproses", m.diproses, "batas_limit_waktu", m.batas))
                .collect(Collectors.toList());
        if (rows.isEmpty()) {
            throw new Refusal("404", "Data Kosong", "Tidak ada surat untuk ditampilkan");
        }
        return ok(rows);
    }

    private static boolean passes(String wanted, String value) {
        return wanted.equals("all") || wanted.equals(value);
    }

    /** Stores a new letter of the origin from user_id to tujuan_id, with its first history row. */
    private String distribusi(String origin, Map<String, String> form,
                              Map<String, Map.Entry<String, byte[]>> uploads) {
        User from = user(form.get("user_id"));
        User to = users.get(form.get("tujuan_id"));
        String sifat = form.get("sifat_id");
        if (to == null || sifat == null || !sifats.containsKey(sifat) || sifat.equals("all")) {
            throw new Refusal("400", "Data Tidak Lengkap", "Tujuan dan sifat surat harus dipilih");
        }
        if (form.getOrDefault("perihal", "").isBlank() || !uploads.containsKey("file_surat")) {
            throw new Refusal("400", "Data Tidak Lengkap", "Perihal dan file surat harus diisi");
        }
        Mail m = new Mail();
        m.id = String.valueOf(mails.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
        m.origin = origin; m.from = from.id; m.to = to.id; m.sifat = sifat;
        m.tgl = LocalDateTime.now().format(TGL);
        m.perihal = form.get("perihal"); m.ringkasan = form.getOrDefault("ringkasan_surat", "");
        m.catatan = "-"; m.diproses = "Belum Diproses"; m.batas = "null";
        for (Map.Entry<String, byte[]> file : uploads.values()) {
            m.files.put(file.getKey(), file.getValue());
        }
        m.fileSurat = uploads.get("file_surat").getKey();
        mails.put(m.id, m);
        histories.add(history(m.id, from.id, to.id, m.tgl, "null"));
        return ok(List.of(row("mail_id", m.id, "file_surat", fileAddress(m, m.fileSurat))));
    }

    private String fileAddress(Mail m, String name) {
        return base + "files/" + m.id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /** GET files/{mail id}/{name}: an uploaded file of that letter; GET of a user's photo or paraf: that image. */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/", 3);
        Mail m = parts.length == 3 && parts[0].equals("files") ? mails.get(parts[1]) : null;
        byte[] content = m == null ? null : m.files.get(parts[2]);
        if (content != null) {
            send(exchange, 200, "application/octet-stream", content);
        } else if (users.values().stream().anyMatch(u -> path.equals(u.photo) || path.equals(u.paraf))) {
            send(exchange, 200, URLConnection.guessContentTypeFromName(path), Files.readAllBytes(seedFolder.resolve(path)));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private User user(String id) {
        User u = id == null ? null : users.get(id);
        if (u == null) {
            throw new Refusal("404", "Tidak Ditemukan", "Pengguna tidak dikenal");
        }
        return u;
    }

    private Mail mail(String id) {
        Mail m = id == null ? null : mails.get(id);
        if (m == null) {
            throw new Refusal("404", "Tidak Ditemukan", "Surat tidak ditemukan");
        }
        return m;
    }

    private static History history(String mailId, String from, String to, String tglKirim, String tglBaca) {
        History h = new History();
        h.mailId = mailId; h.from = from; h.to = to; h.tglKirim = tglKirim; h.tglBaca = tglBaca;
        return h;
    }

    /** Form fields of a url-encoded or multipart body; multipart files go to uploads as (name, content). */
    private static void readBody(HttpExchange exchange, Map<String, String> form,
                                 Map<String, Map.Entry<String, byte[]>> uploads) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) {
            form.putAll(query(new String(body, StandardCharsets.UTF_8)));
            return;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so file contents survive the split unchanged.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headerValue(headers, "name");
            String filename = headerValue(headers, "filename");
            byte[] content = part.substring(headerEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (filename != null) {
                uploads.put(name, Map.entry(new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), content));
            } else if (name != null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerValue(String headers, String field) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + field + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static Map<String, String> row(String... namesAndValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return row;
    }

    private static String ok(List<Map<String, String>> rows) {
        return rows.stream().map(r -> r.entrySet().stream().map(e -> str(e.getKey()) + ":" + str(e.getValue()))
                        .collect(Collectors.joining(",", "{", "}")))
                .collect(Collectors.joining(",", "{\"status\":\"200\",\"data\":[", "]}"));
    }

    private static String str(String value) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
