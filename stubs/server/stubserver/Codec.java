// Stand-in for the Koneksiku app's backend, written here for the tests and the start command:
// decoding of the app's request formats (hex chain, raw AES, form bodies).
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Codec {
    private Codec() {}

    /** Thrown for a request that cannot be decoded; the server answers 400. */
    static final class BadRequest extends RuntimeException {
        private static final long serialVersionUID = 1L;
        BadRequest(String m) { super(m); }
    }

    /** Form body, query string or decrypted "k=v&k=v" payload: URL-decoded keys and values, empty pieces skipped. */
    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null) return m;
        for (String p : s.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            m.put(url(k), url(v));
        }
        return m;
    }

    static String url(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new BadRequest("bad URL encoding");
        }
    }

    /** HEX chain: hex pairs -> ASCII -> URL-decode -> AES-decrypt -> "k=v&k=v" plaintext. */
    static String hexChain(String hex, String password) {
        if (hex == null || hex.isEmpty()) throw new BadRequest("missing data");
        if (hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) throw new BadRequest("data is not hex");
        StringBuilder sb = new StringBuilder(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        return decrypt(url(sb.toString()), password);
    }

    /** AES/CBC/PKCS5Padding, key = SHA-256(password UTF-8), IV = 16 zero bytes, Base64 ciphertext. */
    static String decrypt(String b64, String password) {
        if (b64 == null || b64.isEmpty()) throw new BadRequest("missing ciphertext");
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, key(password), new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BadRequest("cannot decrypt");
        }
    }

    private static SecretKeySpec key(String password) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, "AES");
    }

    /** An uploaded image: Base64 (with or without line breaks) to bytes. */
    static byte[] image(String b64) {
        if (b64 == null || b64.trim().isEmpty()) throw new BadRequest("missing image");
        try {
            byte[] b = Base64.getMimeDecoder().decode(b64.trim());
            if (b.length == 0) throw new BadRequest("empty image");
            return b;
        } catch (IllegalArgumentException e) {
            throw new BadRequest("image is not Base64");
        }
    }

    /** File extension from the image's magic bytes. */
    static String ext(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        return "bin";
    }

    static String mime(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }
}
