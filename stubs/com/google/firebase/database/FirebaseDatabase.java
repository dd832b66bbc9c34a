// Stand-in for the Firebase Realtime Database, which can't be had here: one tree in memory, whose
// listeners hear on the main thread at once and after each write that touches their path, until removed.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one in-memory tree behind a single shared instance; each write updates it at once and
 * posts fresh snapshots to the listeners whose paths it touches on the main looper.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    /**
     * Path characters are not checked here, whereas Firebase throws DatabaseException for paths
     * containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, String.join("/", keys(path)));
    }

    static List<String> keys(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    private static String slashed(String path) {
        return path.isEmpty() ? "/" : "/" + path + "/";
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object value) {
        List<String> keys = keys(path);
        Object tree = toTree(value);
        if (keys.isEmpty()) {
            root.clear();
            // A non-map value written at the root is dropped and leaves the root empty, whereas
            // Firebase stores a leaf value there.
            if (tree instanceof Map) root.putAll((Map<String, Object>) tree);
        } else {
            Map<String, Object> parent = root;
            for (String key : keys.subList(0, keys.size() - 1)) {
                if (!(parent.get(key) instanceof Map)) parent.put(key, new LinkedHashMap<String, Object>());
                parent = (Map<String, Object>) parent.get(key);
            }
            if (tree == null) parent.remove(keys.get(keys.size() - 1));
            else parent.put(keys.get(keys.size() - 1), tree);
        }
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            String listened = listener.getKey();
            if (slashed(listened).startsWith(slashed(path)) || slashed(path).startsWith(slashed(listened))) {
                notify(listened, listener.getValue());
            }
        }
    }

    synchronized void listen(String path, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(path, listener));
        notify(path, listener);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        listeners.remove(new AbstractMap.SimpleEntry<>(path, listener));
    }

    private synchronized boolean listening(String path, ValueEventListener listener) {
        return listeners.contains(new AbstractMap.SimpleEntry<>(path, listener));
    }

    /**
     * Only onDataChange is ever called, so onCancelled never fires here, unlike Firebase when a
     * read is denied.
     */
    private void notify(String path, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listening(path, listener)) listener.onDataChange(new DataSnapshot(read(path)));
        });
    }

    private synchronized Object read(String path) {
        return toTree(new DataSnapshot(root).child(path).getValue());
    }

    // strings, numbers and booleans stay, maps are copied, any other object becomes the map of its getters
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) return value;
        Map<String, Object> tree = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                tree.put(entry.getKey().toString(), toTree(entry.getValue()));
            }
            return tree;
        }
        for (Method getter : value.getClass().getMethods()) {
            String name = getter.getName();
            if (name.startsWith("get") && name.length() > 3 && getter.getParameterCount() == 0
                    && !Modifier.isStatic(getter.getModifiers()) && !name.equals("getClass")) {
                try {
                    tree.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), toTree(getter.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return tree;
    }
}
