// Stands in for the backend's database: named tables of JSON rows (users, companies, ...) that every
// handler shares, seeded from the data/*.json files shipped with the stand-in; tests add rows to it.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Store {
    private final Map<String, List<JSONObject>> tables = new ConcurrentHashMap<>();
    /** New ids start above the seeded ones (data/*.json use six digits, up to 900001). */
    private final AtomicLong ids = new AtomicLong(1000000);

    /** Loads every data file of the folder: {"table": [rows...], ...}; tables of several files are joined. */
    public void load(File dir) throws Exception {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File f : files) {
            JSONObject data = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            for (String table : data.keySet()) {
                JSONArray rows = data.getJSONArray(table);
                for (int i = 0; i < rows.size(); i++) {
                    add(table, rows.getJSONObject(i));
                }
            }
        }
    }

    /** The rows of a table (made empty on first use); the list is live and safe to change from any thread. */
    public List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new CopyOnWriteArrayList<>());
    }

    public JSONObject add(String table, JSONObject row) {
        rows(table).add(row);
        return row;
    }

    /** The first row whose field equals value (compared as text), or null. */
    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> found = all(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<JSONObject> all(String table, String field, Object value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (value != null && String.valueOf(value).equals(row.getString(field))) {
                found.add(row);
            }
        }
        return found;
    }

    /** A new unique id for a row. */
    public String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }
}
