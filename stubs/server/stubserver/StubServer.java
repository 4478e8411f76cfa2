// Stand-in for the Koneksiku app's backend, written here for the Robolectric tests and the start
// command. Not the real server: a small in-memory HTTP server seeded from stubs/server/seed.json.
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-process replacement for the app's backend. Endpoints live under {@code /v2/app/<path>},
 * images under {@code /assets/uploads/<file>}. All state is in memory and starts from seed.json.
 */
public final class StubServer {
    private static final String PROPERTY = "koneksiku.server";
    private static final String API = "/v2/app/", ASSETS = "/assets/uploads/";
    private static final String KERJASAMA = "kerjasama", PELUANG = "peluang";
    private static final String INCOMPLETE = "Belum Lengkap", PROSES = "Proses", DISETUJUI = "Disetujui", DITOLAK = "Ditolak";

    private static String base;
    private static JSONObject seed, cred;
    private static final Map<String, JSONObject> users = new LinkedHashMap<>();  // key: lower-case email
    private static final Map<String, JSONObject> apps = new LinkedHashMap<>();   // key: kodtran
    private static final Map<String, byte[]> assets = new HashMap<>();           // key: file name
    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Long> stalls = new HashMap<>();                // key: endpoint path
    private static int lastId, fileSeq, kodSeq;

    private StubServer() {}

    // ---------------------------------------------------------------- public API

    /** Starts the server once per JVM (class loader) and returns its base URL "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (base != null) return base;
        try {
            Path dir = findDir();
            seed = new JSONObject(new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
            load(dir.resolve("assets"));
            routes();
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
            s.createContext("/", StubServer::exchange);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            // The dispatcher thread inherits daemon status from the thread that starts it, so start it
            // from a daemon thread: the server then never keeps a test JVM alive.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            base = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            System.setProperty(PROPERTY, base);
            return base;
        } catch (Exception e) {
            throw new IllegalStateException("stub server could not start: " + e, e);
        }
    }

    /** Sets a user's member status ("0" = not premium). The only way to change it. */
    public static void setPremium(String email, String status) {
        synchronized (StubServer.class) {
            JSONObject u = users.get(key(email));
            if (u == null || status == null) throw new IllegalArgumentException("unknown user or null status: " + email);
            try { u.put("status", status); } catch (JSONException e) { throw new IllegalStateException(e); }
        }
    }

    /** Sets an application's status (a reviewer's decision, e.g. "Ditolak"). Test-only, like setPremium. */
    public static void setStatus(String kodtran, String status) {
        synchronized (StubServer.class) {
            JSONObject a = apps.get(kodtran);
            if (a == null || status == null) throw new IllegalArgumentException("unknown kodtran or null status: " + kodtran);
            try { a.put("status", status); } catch (JSONException e) { throw new IllegalStateException(e); }
        }
    }

    /** The next request to the endpoint {@code path} is answered after {@code millis}, as over a slow network. Test-only, like setPremium. */
    public static void stall(String path, long millis) {
        synchronized (StubServer.class) {
            stalls.put(path, millis);
        }
    }

    /** A copy of the stored user, or null. */
    public static JSONObject user(String email) {
        synchronized (StubServer.class) {
            return readCopy(users.get(key(email)));
        }
    }

    /** A copy of an application (kerjasama or peluang) with its step data, "dokumen" and "peminat", or null. */
    public static JSONObject application(String kodtran) {
        synchronized (StubServer.class) {
            return readCopy(apps.get(kodtran));
        }
    }

    private static JSONObject readCopy(JSONObject o) {
        try { return o == null ? null : new JSONObject(o.toString()); } catch (JSONException e) { throw new IllegalStateException(e); }
    }

    // ---------------------------------------------------------------- loading

    /** stubs/server, from the project root where the tests and the start command run. */
    private static Path findDir() {
        Path d = Paths.get("stubs", "server").toAbsolutePath();
        if (!Files.isRegularFile(d.resolve("seed.json"))) throw new IllegalStateException(d + "/seed.json not found");
        return d;
    }

    private static void load(Path assetDir) throws Exception {
        cred = seed.getJSONObject("credentials");
        File[] files = assetDir.toFile().listFiles();
        if (files != null) for (File f : files) if (f.isFile()) assets.put(f.getName(), Files.readAllBytes(f.toPath()));
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = copy(us.getJSONObject(i));
            if (!u.has("status")) u.put("status", "0");
            users.put(key(u.getString("email")), u);
        }
        JSONArray pl = seed.getJSONArray("peluang");
        for (int i = 0; i < pl.length(); i++) {
            JSONObject a = copy(pl.getJSONObject(i));
            a.put("jenis", PELUANG);
            if (!a.has("status")) a.put("status", DISETUJUI);
            if (!a.has("step")) a.put("step", lastStep(PELUANG));
            if (!a.has("usaha")) a.put("usaha", a.getString("judul"));
            addApp(a);
        }
        JSONArray pg = seed.getJSONArray("pengajuan");
        for (int i = 0; i < pg.length(); i++) addApp(copy(pg.getJSONObject(i)));
    }

    private static void addApp(JSONObject a) throws JSONException {
        for (String k : new String[]{"usaha", "penanggungjawab", "hp", "tahapawal", "tahapakhir", "alasan"})
            if (!a.has(k)) a.put(k, "");
        if (!a.has("data")) a.put("data", new JSONObject());
        if (!a.has("dokumen")) a.put("dokumen", new JSONObject());
        if (!a.has("peminat")) a.put("peminat", new JSONArray());
        lastId = Math.max(lastId, a.getInt("id"));
        apps.put(a.getString("kodtran"), a);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private interface Handler { JSONObject handle(Req r) throws Exception; }

    private static final class Route {
        final String method; final Handler h;
        Route(String method, Handler h) { this.method = method; this.h = h; }
    }

    /** A non-200 answer with a JSON body. */
    private static final class Http extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final JSONObject body;
        Http(int code, JSONObject body) { super(body.toString()); this.code = code; this.body = body; }
    }

    private static final class Req {
        final Headers h; final Map<String, String> query; final String body;
        Req(HttpExchange ex) throws Exception {
            h = ex.getRequestHeaders();
            query = Codec.form(ex.getRequestURI().getRawQuery());
            try (InputStream in = ex.getRequestBody()) { body = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
        }
        Map<String, String> form() { return Codec.form(body); }
    }

    private static void routes() {
        get("info", StubServer::info);
        get("kategori", StubServer::kategori);
        get("list", StubServer::list);
        get("proyek", StubServer::proyek);
        get("profil", StubServer::profil);
        get("uptodate", StubServer::uptodate);
        get("subrek", StubServer::subrek);
        get("peluang", StubServer::peluang);
        get("peluangdetail", StubServer::peluangdetail);
        get("statusmember", StubServer::statusmember);
        get("hisorykerjasama", r -> history(r, KERJASAMA));
        get("hisorypeluang", r -> history(r, PELUANG));
        // Riwayat (HistoryAllFragment) reads and routes its rows as HistoryFragment does, every row to
        // a peluang step page: the user's peluang applications, whatever their status.
        get("hisorypeluangsemua", r -> history(r, PELUANG));
        get("premium", StubServer::premium);
        post("registrasi", StubServer::registrasi);
        post("login", StubServer::login);
        post("uploadprofile", StubServer::uploadprofile);
        post("ubahprofil", StubServer::ubahprofil);
        post("minat", StubServer::minat);
        post("tambahkerjasama", r -> tambah(r, KERJASAMA));
        post("tambahpeluang", r -> tambah(r, PELUANG));
        post("upload", r -> upload(r, KERJASAMA, "params"));
        post("uploadpeluang", r -> upload(r, PELUANG, "param"));
    }

    private static void get(String p, Handler h) { routes.put(p, new Route("GET", h)); }
    private static void post(String p, Handler h) { routes.put(p, new Route("POST", h)); }

    private static void exchange(HttpExchange ex) {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(ASSETS) && "GET".equals(ex.getRequestMethod())) {
                String name = path.substring(ASSETS.length());
                byte[] img;
                synchronized (StubServer.class) { img = name.contains("/") ? null : assets.get(name); }
                if (img == null) throw new Http(404, fail("file not found"));
                out = img;
                type = Codec.mime(name);
            } else {
                Route rt = path.startsWith(API) ? routes.get(path.substring(API.length())) : null;
                if (rt == null) throw new Http(404, fail("not found"));
                if (!rt.method.equals(ex.getRequestMethod())) throw new Http(405, fail("method not allowed"));
                Long stall;
                synchronized (StubServer.class) { stall = stalls.remove(path.substring(API.length())); }
                if (stall != null) Thread.sleep(stall);
                Req r = new Req(ex);
                synchronized (StubServer.class) { out = rt.h.handle(r).toString().getBytes(StandardCharsets.UTF_8); }
            }
        } catch (Http e) {
            code = e.code;
            out = e.body.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Codec.BadRequest e) {
            code = 400;
            out = fail(e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            out = fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store");
            ex.sendResponseHeaders(code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- shared helpers

    /**
     * Checks the app's headers: a header that is sent must be right; when {@code required}, both
     * must be sent. {@code digest} also accepts HomeFragment's "Digest <base64>" scheme.
     */
    private static void auth(Req r, boolean required, boolean digest) throws JSONException {
        String a = r.h.getFirst("Authorization"), k = r.h.getFirst("apikey");
        if (required && (a == null || k == null)) throw new Http(401, fail("missing Authorization or apikey"));
        if (k != null && !k.equals(cred.getString("apikey"))) throw new Http(401, fail("wrong apikey"));
        if (a == null) return;
        int sp = a.indexOf(' ');
        String scheme = sp < 0 ? "" : a.substring(0, sp), token = sp < 0 ? "" : a.substring(sp + 1).trim();
        boolean schemeOk = scheme.equalsIgnoreCase("Basic") || digest && scheme.equalsIgnoreCase("Digest");
        String creds;
        try { creds = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { creds = null; }
        if (!schemeOk || !(cred.getString("authUser") + ":" + cred.getString("authPass")).equals(creds))
            throw new Http(401, fail("wrong Authorization"));
    }

    /** The HEX-chain payload of a GET (?data=) or POST form field "data", as a URL-decoded k=v map. */
    private static Map<String, String> hex(Map<String, String> src) throws JSONException {
        return Codec.form(Codec.hexChain(src.get("data"), cred.getString("eisKey")));
    }

    /** A RAW-AES form field, as a URL-decoded k=v map. */
    private static Map<String, String> raw(String b64) throws JSONException {
        return Codec.form(Codec.decrypt(b64, cred.getString("eisKey")));
    }

    private static Map<String, String> getData(Req r) throws JSONException {
        auth(r, true, false);
        return hex(r.query);
    }

    private static JSONObject needUser(String email) throws JSONException {
        JSONObject u = users.get(key(email));
        if (u == null) throw new Http(404, fail("Data not found"));
        return u;
    }

    private static String key(String email) { return email == null ? "" : email.trim().toLowerCase(); }
    private static String s(Map<String, String> m, String k) { String v = m.get(k); return v == null ? "" : v.trim(); }
    private static JSONObject copy(JSONObject o) throws JSONException { return new JSONObject(o.toString()); }
    private static JSONObject ok() throws JSONException { return new JSONObject().put("status", true); }
    private static JSONObject fail(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", false);
        m.put("message", msg);
        return new JSONObject(m);
    }
    private static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }
    private static String yaTidak(String v) { return "1".equals(v) ? "Ya" : "0".equals(v) ? "Tidak" : v; }
    private static String pilihan(String v) { return "2".equals(v) ? "Tidak Perlu" : yaTidak(v); }
    private static int lastStep(String kind) throws JSONException { return seed.getJSONObject("tahap").getInt(kind); }
    private static String kindLabel(String kind) { return KERJASAMA.equals(kind) ? "Kerjasama" : "Peluang"; }

    private static JSONArray rows(String name) throws JSONException { return seed.getJSONArray(name); }

    private static JSONObject kategoriById(int id) throws JSONException {
        JSONArray ks = rows("kategori");
        for (int i = 0; i < ks.length(); i++) if (ks.getJSONObject(i).getInt("id") == id) return ks.getJSONObject(i);
        return null;
    }

    private static JSONObject proyekById(String id) throws JSONException {
        JSONArray ps = rows("proyek");
        for (int i = 0; i < ps.length(); i++) if (String.valueOf(ps.getJSONObject(i).getInt("id")).equals(id)) return ps.getJSONObject(i);
        return null;
    }

    private static JSONObject kategoriRow(JSONObject k) throws JSONException {
        return new JSONObject().put("id", k.getInt("id")).put("kategori", k.getString("kategori"))
                .put("gambar", k.getString("gambar")).put("jenis", k.getInt("jenis"));
    }

    private static JSONObject proyekRow(JSONObject p) throws JSONException {
        JSONObject k = kategoriById(p.getInt("kategori"));
        return new JSONObject().put("id", p.getInt("id")).put("judul", p.getString("judul"))
                .put("deskripsi", p.getString("deskripsi")).put("status", p.getInt("status"))
                .put("perusahaan", p.getString("perusahaan")).put("kategori", k == null ? "" : k.getString("kategori"))
                .put("gambar", p.getString("gambar")).put("jenis", p.getInt("jenis"));
    }

    private static JSONArray proyekByJenis(String jenis, String kategori) throws JSONException {
        JSONArray out = new JSONArray(), ps = rows("proyek");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            if (!jenis.isEmpty() && !jenis.equals(String.valueOf(p.getInt("jenis")))) continue;
            if (!kategori.isEmpty() && !kategori.equals(String.valueOf(p.getInt("kategori")))) continue;
            out.put(proyekRow(p));
        }
        return out;
    }

    private static JSONArray kategoriByJenis(String jenis) throws JSONException {
        JSONArray out = new JSONArray(), ks = rows("kategori");
        for (int i = 0; i < ks.length(); i++)
            if (jenis.isEmpty() || jenis.equals(String.valueOf(ks.getJSONObject(i).getInt("jenis")))) out.put(kategoriRow(ks.getJSONObject(i)));
        return out;
    }

    /** Stores uploaded bytes under a new file name served from /assets/uploads/. */
    private static String storeImage(String prefix, byte[] b) throws JSONException {
        String name = prefix + "_" + (++fileSeq) + "." + Codec.ext(b);
        assets.put(name, b);
        return name;
    }

    private static boolean published(JSONObject a) throws JSONException { return PELUANG.equals(a.getString("jenis")) && DISETUJUI.equals(a.getString("status")); }

    private static String expire(JSONObject a) throws JSONException {
        String end = a.optString("berakhir", "");
        if (end.isEmpty()) return "-";
        return LocalDate.parse(end).isBefore(LocalDate.now()) ? "Telah Berakhir" : end;
    }

    private static JSONObject appOf(String kodtran, String kind) throws JSONException {
        JSONObject a = apps.get(kodtran);
        if (a == null || !kind.equals(a.getString("jenis"))) throw new Http(404, fail("kodtran not found"));
        return a;
    }

    // ---------------------------------------------------------------- account endpoints

    /** jenis 1: email sign-up, refused (409) for a used email; jenis 2: Google sign-up or sign-in again. */
    private static JSONObject registrasi(Req r) throws JSONException {
        auth(r, true, false);
        Map<String, String> p = hex(r.form());
        String email = s(p, "email"), jenis = s(p, "jenis");
        if (!validEmail(email)) return fail("invalid email");
        JSONObject u = users.get(key(email));
        if ("1".equals(jenis)) {
            if (u != null) throw new Http(409, fail("Your email has been used"));
            if (s(p, "password").isEmpty() || s(p, "hp").isEmpty()) return fail("password and hp are required");
            u = new JSONObject().put("email", email).put("password", s(p, "password")).put("uuid", s(p, "uuid").isEmpty() ? email : s(p, "uuid"))
                    .put("hp", s(p, "hp")).put("foto", "").put("jenis", 1);
        } else if ("2".equals(jenis)) {
            if (u != null) return ok().put("email", u.getString("email")).put("baru", false);
            String foto = s(p, "foto");
            u = new JSONObject().put("email", email).put("password", "").put("uuid", s(p, "uuid"))
                    .put("hp", "").put("foto", "null".equals(foto) ? "" : foto).put("jenis", 2);
        } else {
            return fail("unknown jenis");
        }
        u.put("regid", s(p, "regid")).put("device", s(p, "device")).put("status", "0");
        users.put(key(email), u);
        return ok().put("email", email).put("baru", true);
    }

    /** Unknown email: 404 (the app toasts "Data not found"); wrong password: status false. */
    private static JSONObject login(Req r) throws JSONException {
        auth(r, true, false);
        Map<String, String> p = hex(r.form());
        JSONObject u = needUser(s(p, "email"));
        String pw = u.getString("password");
        if (pw.isEmpty() || !pw.equals(p.get("password"))) return fail("wrong password");
        return ok().put("email", u.getString("email"));
    }

    private static JSONObject profil(Req r) throws JSONException {
        JSONObject u = needUser(s(getData(r), "email"));
        return new JSONObject().put("results", new JSONArray().put(new JSONObject().put("uuid", u.getString("uuid"))
                .put("foto", u.getString("foto")).put("hp", u.getString("hp")).put("email", u.getString("email"))));
    }

    private static JSONObject uploadprofile(Req r) throws JSONException {
        auth(r, true, false);
        Map<String, String> f = r.form();
        JSONObject u = users.get(key(s(hex(f), "email")));
        if (u == null) throw new Http(404, fail("Data not found").put("image", ""));
        String name = storeImage("profil", Codec.image(f.get("gambar")));
        u.put("foto", name);
        return ok().put("image", name);
    }

    private static JSONObject ubahprofil(Req r) throws JSONException {
        auth(r, true, false);
        Map<String, String> p = hex(r.form());
        JSONObject u = needUser(s(p, "email"));
        if (s(p, "nama").isEmpty() || s(p, "hp").isEmpty()) return fail("nama and hp are required");
        u.put("uuid", s(p, "nama")).put("hp", s(p, "hp"));
        return ok();
    }

    /** Member status of the user; "0" = not premium. umkm/vendor are ints when the status is numeric. */
    private static JSONObject statusmember(Req r) throws JSONException {
        String st = needUser(s(getData(r), "email")).getString("status");
        Object v = st.matches("-?\\d+") ? (Object) Integer.valueOf(st) : st;
        return new JSONObject().put("results", new JSONArray().put(new JSONObject().put("umkm", v).put("vendor", v).put("status", st)));
    }

    /** Premium banner chosen by the user's member status (seed "subrek", "*" for any other status). */
    private static JSONObject subrek(Req r) throws JSONException {
        String st = needUser(s(getData(r), "email")).getString("status");
        JSONObject m = seed.getJSONObject("subrek");
        return new JSONObject().put("results", new JSONArray().put(new JSONObject()
                .put("gambar", m.has(st) ? m.getString(st) : m.getString("*")).put("status", st)));
    }

    /**
     * Packages; each row's status is the user's state for it: the user's open order on that package
     * (seed "paket", e.g. "6" = awaiting payment), else the user's member status; "" for an unknown email.
     */
    private static JSONObject premium(Req r) throws JSONException {
        JSONObject u = users.get(key(s(getData(r), "email")));
        JSONArray out = new JSONArray(), ps = rows("premium");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            String id = String.valueOf(p.getInt("id"));
            JSONObject paket = u == null ? null : u.optJSONObject("paket");
            String st = u == null ? "" : paket != null && paket.has(id) ? paket.getString(id) : u.getString("status");
            out.put(new JSONObject().put("id", p.getInt("id")).put("gambar", p.getString("gambar"))
                    .put("keterangan", p.getString("keterangan")).put("status", st));
        }
        return new JSONObject().put("results", out);
    }

    // ---------------------------------------------------------------- catalogue endpoints

    private static JSONObject info(Req r) throws JSONException {
        auth(r, true, true);
        hex(r.query);
        JSONArray members = new JSONArray(), ms = rows("member"), iklan = new JSONArray(), is = rows("iklan");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject m = ms.getJSONObject(i);
            members.put(new JSONObject().put("id", m.getInt("id")).put("judul", m.getString("judul"))
                    .put("perusahaan", m.getString("perusahaan")).put("gambar", m.getString("gambar")));
        }
        for (int i = 0; i < is.length(); i++)
            iklan.put(new JSONObject().put("id", is.getJSONObject(i).getInt("id")).put("gambar", is.getJSONObject(i).getString("gambar")));
        return new JSONObject().put("results", members).put("pendanaan", proyekByJenis("2", ""))
                .put("pelaksanaan", proyekByJenis("1", "")).put("iklan", iklan);
    }

    private static JSONObject kategori(Req r) throws JSONException {
        return new JSONObject().put("results", kategoriByJenis(s(getData(r), "jenis")));
    }

    /** Projects of the kategori (and jenis); the strip holds the categories of that jenis. */
    private static JSONObject list(Req r) throws JSONException {
        Map<String, String> p = getData(r);
        String kat = s(p, "kategori"), jenis = s(p, "jenis");
        if (jenis.isEmpty() && kat.matches("\\d+") && kategoriById(Integer.parseInt(kat)) != null)
            jenis = String.valueOf(kategoriById(Integer.parseInt(kat)).getInt("jenis"));
        return new JSONObject().put("results", proyekByJenis(jenis, kat)).put("kategori", kategoriByJenis(jenis));
    }

    private static JSONObject proyek(Req r) throws JSONException {
        JSONObject p = proyekById(s(getData(r), "id"));
        if (p == null) throw new Http(404, new JSONObject().put("results", new JSONArray()).put("detail", new JSONArray()));
        JSONArray photos = new JSONArray(), fs = p.getJSONArray("foto");
        for (int i = 0; i < fs.length(); i++) photos.put(new JSONObject().put("id", i + 1).put("gambar", fs.getString(i)));
        JSONObject d = new JSONObject();
        for (String k : new String[]{"judul", "kebutuhan", "peruntukan", "perusahaan", "bidang", "grade", "logo"}) d.put(k, p.getString(k));
        d.put("jenis", seed.getJSONObject("jenisNama").optString(String.valueOf(p.getInt("jenis")), ""));
        return new JSONObject().put("results", photos).put("detail", new JSONArray().put(d));
    }

    private static JSONObject uptodate(Req r) throws JSONException {
        getData(r);
        JSONArray out = new JSONArray(), us = rows("uptodate"), vip = new JSONArray(), vs = rows("vip");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i), p = proyekById(String.valueOf(u.getInt("proyek")));
            out.put(new JSONObject().put("id", p.getInt("id")).put("judul", p.getString("judul")).put("nilai", u.getString("nilai"))
                    .put("gambar", p.getString("gambar")).put("keterangan", u.getString("keterangan"))
                    .put("durasi", u.getInt("durasi")).put("lokasi", u.getString("lokasi")));
        }
        for (int i = 0; i < vs.length(); i++) {
            JSONObject v = vs.getJSONObject(i);
            vip.put(new JSONObject().put("id", v.getInt("id")).put("judul", v.getString("judul"))
                    .put("perusahaan", v.getString("perusahaan")).put("gambar", v.getString("gambar")));
        }
        return new JSONObject().put("results", out).put("vip", vip);
    }

    // ---------------------------------------------------------------- peluang (business opportunities)

    /** Published peluang (approved peluang applications); total[] counts the user's own ads and their interest. */
    private static JSONObject peluang(Req r) throws JSONException {
        String email = key(s(getData(r), "email"));
        JSONArray out = new JSONArray();
        int tayang = 0, peminat = 0;
        for (JSONObject a : apps.values()) {
            if (!published(a)) continue;
            int n = a.getJSONArray("peminat").length();
            out.put(new JSONObject().put("id", a.getInt("id")).put("judul", a.optString("judul", a.getString("usaha")))
                    .put("profit", a.optString("profit", "")).put("pemohon", n).put("expire", expire(a))
                    .put("gambar", a.optString("gambar", "")).put("kodtran", a.getString("kodtran")));
            if (key(a.getString("email")).equals(email)) {
                if (!"Telah Berakhir".equals(expire(a))) tayang++;
                peminat += n;
            }
        }
        return new JSONObject().put("results", out)
                .put("total", new JSONArray().put(new JSONObject().put("tot_tayang", tayang).put("tot_peminat", peminat)));
    }

    /** One peluang by kodtran: published ones for everybody, unpublished ones for their owner only. */
    private static JSONObject peluangdetail(Req r) throws JSONException {
        Map<String, String> p = getData(r);
        JSONObject a = apps.get(s(p, "kodtran"));
        boolean owner = a != null && key(a.getString("email")).equals(key(s(p, "email")));
        if (a == null || !PELUANG.equals(a.getString("jenis")) || !published(a) && !owner) throw new Http(404, new JSONObject().put("results", new JSONArray()));
        JSONObject u = users.get(key(a.getString("email"))), docs = a.getJSONObject("dokumen"), d = new JSONObject();
        for (String k : new String[]{"pendapatan", "pengeluaran", "bidang", "izin", "bpom", "halal", "butuhkaryawan", "tempat",
                "bahan", "sertifikasi", "pelaksana", "investor", "pemilik", "wawancara", "karyawan", "gambar"})
            d.put(k, a.optString(k, ""));
        boolean dokumen = true, sertifikat = false;
        JSONArray need = seed.getJSONArray("dokumenWajib"), cert = seed.getJSONArray("sertifikatDokumen");
        for (int i = 0; i < need.length(); i++) dokumen &= docs.has(need.getString(i));
        for (int i = 0; i < cert.length(); i++) sertifikat |= docs.has(cert.getString(i));
        d.put("judul", a.optString("judul", a.getString("usaha")))
                .put("keahlian", sertifikat ? "Ya" : a.optString("keahlian", "Tidak"))
                .put("dokumen", dokumen ? "Ya" : "Tidak").put("owner", owner ? "Ya" : "Tidak")
                .put("pengguna", u == null ? "" : u.getString("uuid")).put("foto", u == null ? "" : u.getString("foto"))
                .put("kodtran", a.getString("kodtran"));
        return new JSONObject().put("results", new JSONArray().put(d));
    }

    /** Records the interest of the email in a published peluang (once per email; not in one's own). */
    private static JSONObject minat(Req r) throws JSONException {
        auth(r, true, false);
        Map<String, String> f = r.form();
        JSONObject u = needUser(s(f, "email"));
        JSONObject a = apps.get(s(f, "kodtran"));
        if (a == null || !published(a)) throw new Http(404, fail("kodtran not found"));
        if (key(a.getString("email")).equals(key(u.getString("email")))) throw new Http(409, fail("own peluang"));
        JSONArray pm = a.getJSONArray("peminat");
        boolean known = false;
        for (int i = 0; i < pm.length(); i++) known |= key(pm.getString(i)).equals(key(u.getString("email")));
        if (!known) pm.put(u.getString("email"));
        return ok().put("pemohon", pm.length());
    }

    // ---------------------------------------------------------------- applications (kerjasama / peluang)

    /**
     * tambahkerjasama / tambahpeluang. Without a step: opens a new application for the email (T1:
     * RAW-AES "data"; TP1: plain "email"). step=2 records the form fields, step=5 submits it for review.
     */
    private static JSONObject tambah(Req r, String kind) throws JSONException {
        Map<String, String> p;
        if (Codec.form(r.body).containsKey("step")) {          // raw body, not in a form field (T2, TP3)
            auth(r, false, false);
            p = Codec.form(r.body);
        } else {
            Map<String, String> f = r.form();
            if (KERJASAMA.equals(kind) && f.containsKey("params")) { auth(r, false, false); p = raw(f.get("params")); }   // T3
            else if (KERJASAMA.equals(kind) && f.containsKey("data")) { auth(r, true, false); return open(kind, s(raw(f.get("data")), "email")); } // T1
            else if (PELUANG.equals(kind) && f.containsKey("data")) { auth(r, false, false); p = raw(f.get("data")); }    // TP2
            else if (PELUANG.equals(kind) && f.containsKey("email")) { auth(r, false, false); return open(kind, s(f, "email")); } // TP1
            else throw new Codec.BadRequest("unknown request format");
        }
        JSONObject a = appOf(s(p, "kodtran"), kind);
        String st = a.getString("status");
        if (!INCOMPLETE.equals(st)) throw new Http(409, fail("application is " + st));
        String step = s(p, "step");
        if ("2".equals(step)) {
            JSONObject data = a.getJSONObject("data");
            for (Map.Entry<String, String> e : p.entrySet()) if (!e.getKey().equals("step") && !e.getKey().equals("kodtran")) data.put(e.getKey(), e.getValue());
            if (KERJASAMA.equals(kind)) {
                if (s(p, "bisnis").isEmpty()) throw new Codec.BadRequest("bisnis is required");
                a.put("usaha", s(p, "bisnis"));
            } else {
                if (s(p, "bahan").isEmpty() || s(p, "pendapatan").isEmpty()) throw new Codec.BadRequest("bahan and pendapatan are required");
                a.put("bahan", s(p, "bahan")).put("pendapatan", s(p, "pendapatan")).put("pengeluaran", s(p, "operasional"))
                        .put("bpom", pilihan(s(p, "bpom"))).put("halal", pilihan(s(p, "halal"))).put("sertifikasi", pilihan(s(p, "halal")))
                        .put("izin", yaTidak(s(p, "izin"))).put("butuhkaryawan", yaTidak(s(p, "butuhkaryawan")))
                        .put("karyawan", s(p, "karyawan").matches("[1-9]\\d*") ? "Ya" : "Tidak");
            }
            a.put("step", Math.max(a.getInt("step"), 3)).put("tahapawal", "Tahap " + Math.max(a.getInt("step"), 3));
            return ok().put("message", "Data tersimpan").put("kodtran", a.getString("kodtran"));
        }
        if ("5".equals(step)) {
            a.put("step", lastStep(kind)).put("status", PROSES).put("tahapawal", "Verifikasi Dokumen").put("tahapakhir", "Persetujuan");
            return ok().put("kodtran", a.getString("kodtran"));
        }
        throw new Codec.BadRequest("unknown step " + step);
    }

    private static JSONObject open(String kind, String email) throws JSONException {
        JSONObject u = needUser(email);
        String prefix = KERJASAMA.equals(kind) ? "KS" : "PL", k;
        do k = prefix + String.format("%04d", ++kodSeq); while (apps.containsKey(k));
        JSONObject a = new JSONObject().put("id", lastId + 1).put("kodtran", k).put("jenis", kind).put("email", u.getString("email"))
                .put("tanggal", LocalDate.now().toString()).put("usaha", "Pengajuan " + kindLabel(kind)).put("step", 1).put("status", INCOMPLETE)
                .put("tahapawal", "Tahap 1").put("tahapakhir", "Tahap " + lastStep(kind));
        addApp(a);
        return ok().put("kodtran", k).put("id", a.getInt("id"));
    }

    /** upload / uploadpeluang: keeps the document image of a kodtran and kind (jenis). */
    private static JSONObject upload(Req r, String kind, String field) throws JSONException {
        auth(r, false, false);
        Map<String, String> f = r.form();
        Map<String, String> p = raw(f.get(field));
        String jenis = s(p, "jenis");
        if (f.containsKey("jenis") && !s(f, "jenis").equals(jenis)) throw new Codec.BadRequest("jenis differs from the encrypted one");
        int max = seed.getJSONObject("jumlahDokumen").getInt(kind);
        if (!jenis.matches("\\d+") || Integer.parseInt(jenis) < 1 || Integer.parseInt(jenis) > max) throw new Codec.BadRequest("bad jenis " + jenis);
        JSONObject a = appOf(s(p, "kodtran"), kind);
        String st = a.getString("status");
        if (DISETUJUI.equals(st) || DITOLAK.equals(st)) throw new Http(409, fail("application is " + st));
        String name = storeImage("dok_" + a.getString("kodtran") + "_" + jenis, Codec.image(f.get("image")));
        a.getJSONObject("dokumen").put(jenis, name);
        return ok().put("image", name).put("jenis", jenis);
    }

    /** The user's applications of one kind, in the app's 12-key history row shape. */
    private static JSONObject history(Req r, String kind) throws JSONException {
        JSONObject u = needUser(s(getData(r), "email"));
        JSONArray out = new JSONArray();
        for (JSONObject a : apps.values()) {
            if (!key(a.getString("email")).equals(key(u.getString("email"))) || !kind.equals(a.getString("jenis"))) continue;
            JSONObject row = new JSONObject().put("id", a.getInt("id")).put("step", a.getInt("step"))
                    .put("jenis", kindLabel(a.getString("jenis")));
            for (String k : new String[]{"usaha", "tanggal", "status", "kodtran", "penanggungjawab", "hp", "tahapawal", "tahapakhir", "alasan"})
                row.put(k, a.getString(k));
            out.put(row);
        }
        return new JSONObject().put("results", out);
    }
}
