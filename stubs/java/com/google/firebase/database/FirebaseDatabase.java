/*
 * Stand-in for the Firebase Realtime Database client (not served by any registry here): a local
 * JSON tree per database URL, kept in <dir>/database/<host>.json ("default.json" for
 * getInstance()), where <dir> is the system property firebase.stand-in.dir (default: a folder
 * under java.io.tmpdir). Only the members that the app calls.
 */
package com.google.firebase.database;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FirebaseDatabase {

    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    private final File file;
    private Object root;

    private FirebaseDatabase(File file) {
        this.file = file;
        try {
            root = file.exists() ? fromJson(new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue()) : null;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unreadable database file " + file, e);
        }
    }

    public static FirebaseDatabase getInstance() {
        return instance("default");
    }

    public static FirebaseDatabase getInstance(String url) {
        // Instances are keyed by the URL's host alone, so URLs that differ only in scheme or path
        // share one tree.
        return instance(URI.create(url).getAuthority());
    }

    private static synchronized FirebaseDatabase instance(String name) {
        File file = new File(new File(folder(), "database"), name + ".json");
        FirebaseDatabase database = instances.get(file.getAbsolutePath());
        if (database == null) {
            database = new FirebaseDatabase(file);
            instances.put(file.getAbsolutePath(), database);
        }
        return database;
    }

    /** The folder that the stand-ins read and write, named by the system property firebase.stand-in.dir. */
    public static File folder() {
        return new File(System.getProperty("firebase.stand-in.dir", new File(System.getProperty("java.io.tmpdir"), "firebase-stand-in").getPath()));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (node instanceof Map) {
                node = ((Map<?, ?>) node).get(key);
            } else if (node instanceof List && key.matches("\\d+") && Integer.parseInt(key) < ((List<?>) node).size()) {
                node = ((List<?>) node).get(Integer.parseInt(key));
            } else {
                return null;
            }
        }
        return copy(node);
    }

    /**
     * Keys are stored as given; the real client rejects keys that contain '.', '#', '$', '[' or
     * ']'.
     */
    synchronized void write(List<String> path, Object value) {
        Object converted = copy(value);
        if (path.isEmpty()) {
            root = converted;
        } else {
            // A list on the write path becomes a map keyed by index and stays one, so later reads
            // give a HashMap where the real client would give back an ArrayList for such keys.
            root = asMap(root);
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < path.size() - 1; i++) {
                Map<String, Object> child = asMap(node.get(path.get(i)));
                node.put(path.get(i), child);
                node = child;
            }
            if (converted == null) {
                node.remove(path.get(path.size() - 1));
            } else {
                node.put(path.get(path.size() - 1), converted);
            }
        }
        // Each write rewrites the whole file at once, with no offline queue or server sync of the
        // kind the real client keeps.
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), String.valueOf(toJson(root)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("unwritable database file " + file, e);
        }
    }

    /** A map for writing under: a list becomes a map keyed by index, any other value an empty map. */
    private static Map<String, Object> asMap(Object node) {
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        Map<String, Object> map = new HashMap<>();
        if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
        }
        return map;
    }

    /** A deep copy in the forms that getValue hands out: HashMap, ArrayList, Long, Double, String, Boolean. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object child : (List<?>) value) {
                list.add(copy(child));
            }
            return list.isEmpty() ? null : list;
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        throw new IllegalArgumentException("not a database value: " + value.getClass().getName());
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return copy(map);
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return copy(list);
        }
        return json == JSONObject.NULL ? null : copy(json);
    }

    private static Object toJson(Object value) throws JSONException {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        if (value instanceof List) {
            JSONArray array = new JSONArray();
            for (Object child : (List<?>) value) {
                array.put(toJson(child));
            }
            return array;
        }
        return value == null ? JSONObject.NULL : value;
    }
}
