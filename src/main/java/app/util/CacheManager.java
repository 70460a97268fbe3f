package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Object cache: each entry is a Java-serialized object in a file under the app's cache dir,
 * with an optional lifetime in seconds. An expired entry reads as null and is deleted.
 */
public class CacheManager {

    public static final String DIR_NAME = "object_cache";
    public static final Map<String, CacheManager> instances = new HashMap<>();

    public File cacheDir;

    public CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    /**
     * One instance per cache directory.
     */
    public static synchronized CacheManager getInstance(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        CacheManager manager = instances.get(dir.getAbsolutePath());
        if (manager == null) {
            manager = new CacheManager(dir);
            instances.put(dir.getAbsolutePath(), manager);
        }
        return manager;
    }

    public File fileOf(String key) {
        return new File(cacheDir, android.net.Uri.encode(key));
    }

    /**
     * Stores the value with no expiry.
     */
    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    /**
     * Stores the value for saveTime seconds; a negative time means no expiry. A value that cannot
     * be serialized is not stored.
     */
    public synchronized void put(String key, Serializable value, int saveTime) {
        File file = fileOf(key);
        cacheDir.mkdirs();
        long expireAt = saveTime < 0 ? -1 : System.currentTimeMillis() + saveTime * 1000L;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeUTF(key);
            out.writeLong(expireAt);
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * The stored object, or null when there is none, it has expired or it cannot be read.
     */
    public synchronized Object getAsObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        boolean remove = false;
        Object value = null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            String storedKey = in.readUTF();
            long expireAt = in.readLong();
            if (!key.equals(storedKey)) {
                return null;
            }
            if (expireAt >= 0 && System.currentTimeMillis() > expireAt) {
                remove = true;
            } else {
                value = in.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
            remove = true;
        }
        if (remove) {
            file.delete();
        }
        return value;
    }
}
