// Stands in for the business-card holder's backend: the gateway's card list (10011), delete (10013) and add / update
// (10014) on table "cards" (each user's by tel_number), and the card reading service the holder sends a photo to
// ({sysUrl}rest/160601/ocr/ocr_business_card.json). No engine reads a picture here: the reader tells pictures apart by
// their size in pixels and knows those of table "cardImages" ({size "WxH", name, company, department, title,
// tel_cell, tel_work, addr, email}); it answers any other picture with success false.
package stubserver.work;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import net.sourceforge.pinyin4j.PinyinHelper;

import stubserver.Gateway;
import stubserver.StubServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public final class Cards {

    private static final String[] FIELDS = {"name", "company", "department", "title", "addr", "postCode", "email1", "email2",
            "telNum1", "telType1", "telNum2", "telType2", "telNum3", "telType3", "telNum4", "telType4", "telNum5", "telType5"};

    private Cards() {}

    public static void register(StubServer server) {
        // 10011 the user's cards -> {items, swithFlag "1"}
        server.gateway.on("10011", call -> {
            JSONObject body = new JSONObject();
            body.put("items", call.store.all("cards", "owner", call.tel));
            body.put("swithFlag", "1");
            return body;
        });
        // 10014 add (no busiCardId) or update a card; the same name and first number as another card is -1004
        server.gateway.on("10014", call -> {
            String id = call.body.getString("busiCardId");
            for (JSONObject c : call.store.all("cards", "owner", call.tel)) {
                if (!c.getString("busiCardId").equals(id) && c.getString("name").equals(call.body.getString("name"))
                        && String.valueOf(c.getString("telNum1")).equals(String.valueOf(call.body.getString("telNum1")))) {
                    return new Gateway.Reply("-1004", "the card exists", null);
                }
            }
            JSONObject card = id == null ? null : call.store.find("cards", "busiCardId", id);
            if (card == null) {
                if (id != null) {
                    return new Gateway.Reply("-1", "no such card", null);
                }
                card = new JSONObject().fluentPut("busiCardId", call.store.nextId()).fluentPut("owner", call.tel);
                call.store.add("cards", card);
            }
            for (String f : FIELDS) {
                card.put(f, call.body.getString(f) == null ? "" : call.body.getString(f));
            }
            String spell = spell(card.getString("name"));
            card.put("spell", spell);
            card.put("spellFirst", spell.isEmpty() ? "" : spell.substring(0, 1));
            card.put("changeDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return card;
        });
        // 10013 delete {busiCardId}
        server.gateway.on("10013", call -> {
            JSONObject card = call.store.find("cards", "busiCardId", call.body.getString("busiCardId"));
            if (card == null || !call.tel.equals(card.getString("owner"))) {
                return new Gateway.Reply("-1", "no such card", null);
            }
            call.store.rows("cards").remove(card);
            return new JSONObject();
        });
        // The card reader: {"inputs":[{"image":{"dataType":50,"dataValue":base64}}]} -> {"outputs":[{outputLabel,
        // outputMulti, outputValue:{dataType, dataValue: JSON text}}]}
        server.route("/rest/160601/ocr/ocr_business_card.json", req -> {
            String picture = JSON.parseObject(req.text()).getJSONArray("inputs").getJSONObject(0)
                    .getJSONObject("image").getString("dataValue");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(picture)));
            JSONObject known = image == null ? null
                    : server.store.find("cardImages", "size", image.getWidth() + "x" + image.getHeight());
            JSONObject read = new JSONObject();
            read.put("name", known == null ? "" : known.getString("name"));
            for (String f : new String[]{"company", "department", "title", "tel_cell", "tel_work", "addr", "email"}) {
                JSONArray values = new JSONArray();
                if (known != null && known.getString(f) != null) {
                    values.add(known.getString(f));
                }
                read.put(f, values);
            }
            read.put("request_id", server.store.nextId());
            read.put("success", known != null);
            JSONObject value = new JSONObject().fluentPut("dataType", 50).fluentPut("dataValue", read.toJSONString());
            JSONObject output = new JSONObject().fluentPut("outputLabel", "ocr_business_card")
                    .fluentPut("outputMulti", new JSONObject()).fluentPut("outputValue", value);
            List<JSONObject> outputs = new ArrayList<>();
            outputs.add(output);
            return new JSONObject().fluentPut("outputs", outputs);
        });
    }

    /** The name in lower-case pinyin (other characters as they are, lower-cased). */
    static String spell(String name) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(name).toCharArray()) {
            String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
            sb.append(py != null && py.length > 0 ? py[0].replaceAll("[0-9]", "") : String.valueOf(c).toLowerCase());
        }
        return sb.toString();
    }
}
