/*
 * Stand-in for org.afinal.simplecache.ACache of ASimpleCache (a one-file library, not served by
 * Maven Central). Written from the app's callers: a disk cache under the app's cache folder
 * ("ACache"), one file per key, each value kept for the seconds it was put with; an expired value
 * reads as null and its file is removed.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ACache {

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value, int saveTime) {
        write(key, value, saveTime);
    }

    public void put(String key, Serializable value, int saveTime) {
        write(key, value, saveTime);
    }

    public String getAsString(String key) {
        Object value = read(key);
        return value instanceof String ? (String) value : null;
    }

    public Object getAsObject(String key) {
        return read(key);
    }

    /** Removes every cached value. */
    public void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private File file(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }

    private void write(String key, Object value, int saveTime) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream objects = new ObjectOutputStream(bytes)) {
                objects.writeObject(value);
            }
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.write(bytes.toByteArray());
        } catch (Exception e) {
            file(key).delete();
        }
    }

    private Object read(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            if (in.readLong() < System.currentTimeMillis()) {
                in.close();
                f.delete();
                return null;
            }
            byte[] rest = new byte[(int) f.length() - Long.BYTES];
            in.readFully(rest);
            return new ObjectInputStream(new ByteArrayInputStream(rest)).readObject();
        } catch (Exception e) {
            return null;
        }
    }
}
