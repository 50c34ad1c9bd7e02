// Stands in for the sticker server the sticker panel (com.bramero.emotionpage) asks: its gateway under
// {sysUrl}emotion/ncag/ in the panel's own envelope (EmAESUtils: AES/CBC with the user's aesKey zero-padded to
// 32 bytes, Base64), answering 2401 (the packs) and 2402 (one pack's stickers) from the store's tables
// "emPackages" {emPkgId, emPkgName, emPkgStatus, changeDate, emPkgPos} and "emojis" {emId, emName, emPos, emPkgId};
// and {sysUrl}emotion/files/ with each pack's zip and each picture (a plain placeholder: one solid square).
package stubserver.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import stubserver.StubServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Unlike a real sticker server, this one stores no pictures: every file it serves, thumbnail or
 * full picture, is drawn on request as a 32-by-32 square of one colour taken from the hash of the
 * requested file name. The same name therefore always gives the same colour, a thumbnail is
 * identical to its picture, and a pack's zip holds only the full pictures, named by emId.
 */
final class Stickers {
    private final StubServer server;

    private Stickers(StubServer server) {
        this.server = server;
    }

    static void register(StubServer server) {
        Stickers stickers = new Stickers(server);
        server.route("/emotion/ncag/", stickers::gateway);
        server.route("/emotion/files/", stickers::file);
    }

    private Object gateway(StubServer.Request req) throws Exception {
        String functionId = req.param("function_id");
        String key = server.gateway.aesKey(req.param("tel_number"), null);
        JSONObject answer = new JSONObject(true);
        if (key == null) {
            answer.put("response_code", "-9999");
            answer.put("response_desc", "aesKey expired");
            return answer.toJSONString();
        }
        JSONObject body = JSON.parseObject(new String(aes(Cipher.DECRYPT_MODE, key)
                .doFinal(Base64.getDecoder().decode(req.param("request_body"))), StandardCharsets.UTF_8));
        Object out;
        if ("2401".equals(functionId)) {
            out = packs(body);
        } else if ("2402".equals(functionId)) {
            out = pack(body);
        } else {
            out = null;
        }
        server.log(functionId + " (stickers) from " + req.param("tel_number") + ": " + (out == null ? "unknown" : "0000"));
        answer.put("response_code", out == null ? "-1" : "0000");
        answer.put("response_desc", out == null ? "unknown function " + functionId : "success");
        if (out != null) {
            answer.put("response_body", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key)
                    .doFinal(JSON.toJSONString(out).getBytes(StandardCharsets.UTF_8))));
        }
        return answer.toJSONString();
    }

    /** 2401 {page, row ("0": all), emPkgName?} -> {total, page, pageNum, items} */
    private JSONObject packs(JSONObject body) {
        String name = body.getString("emPkgName");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject p : server.store.rows("emPackages")) {
            if (name == null || p.getString("emPkgName").contains(name)) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparingInt(p -> p.getIntValue("emPkgPos")));
        int page = body.getIntValue("page") < 1 ? 1 : body.getIntValue("page");
        int row = body.getIntValue("row");
        List<JSONObject> shown = row <= 0 ? found
                : found.subList(Math.min(found.size(), (page - 1) * row), Math.min(found.size(), page * row));
        JSONArray items = new JSONArray();
        for (JSONObject p : shown) {
            JSONObject item = new JSONObject(true);
            item.putAll(p);
            item.put("emPkgThn", fileUrl(p.getString("emPkgId") + "_thn.png"));
            item.put("emPkgZipfile", fileUrl(p.getString("emPkgId") + ".zip"));
            items.add(item);
        }
        JSONObject out = new JSONObject(true);
        out.put("total", String.valueOf(found.size()));
        out.put("page", String.valueOf(page));
        out.put("pageNum", String.valueOf(page));
        out.put("items", items);
        return out;
    }

    /** 2402 {emPkgId, emId?} -> {emPkgId, emPkgName, emPkgThn, emList} */
    private JSONObject pack(JSONObject body) {
        JSONObject p = server.store.find("emPackages", "emPkgId", body.getString("emPkgId"));
        if (p == null) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (JSONObject e : server.store.all("emojis", "emPkgId", p.getString("emPkgId"))) {
            if (body.getString("emId") == null || body.getString("emId").equals(e.getString("emId"))) {
                JSONObject item = new JSONObject(true);
                item.putAll(e);
                item.put("emThn", fileUrl(e.getString("emId") + "_thn.png"));
                item.put("emPic", fileUrl(e.getString("emId") + ".png"));
                list.add(item);
            }
        }
        JSONObject out = new JSONObject(true);
        out.put("emPkgId", p.getString("emPkgId"));
        out.put("emPkgName", p.getString("emPkgName"));
        out.put("emPkgThn", fileUrl(p.getString("emPkgId") + "_thn.png"));
        out.put("emList", list);
        return out;
    }

    /** A pack's zip (its stickers' pictures, named by emId) or one picture. */
    private Object file(StubServer.Request req) throws Exception {
        String name = req.path.substring(req.path.lastIndexOf('/') + 1);
        if (name.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (JSONObject e : server.store.all("emojis", "emPkgId", name.substring(0, name.length() - 4))) {
                    zip.putNextEntry(new ZipEntry(e.getString("emId") + ".png"));
                    zip.write(picture(e.getString("emId")));
                    zip.closeEntry();
                }
            }
            return bytes.toByteArray();
        }
        return picture(name);
    }

    private static byte[] picture(String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(name.hashCode() & 0xffffff).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String fileUrl(String name) {
        return server.url() + "emotion/files/" + name;
    }

    private static Cipher aes(int mode, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"),
                new IvParameterSpec(new byte[16]));
        return c;
    }
}
