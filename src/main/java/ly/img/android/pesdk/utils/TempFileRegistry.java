package ly.img.android.pesdk.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The registry of the temporary files the editor creates: local copies of remote uris, copies
 * made for fonts, decoded base64 data.
 * <p>
 * Every registered file is reported to the collector of the registering thread, if one is set.
 * A settings list sets a collector while it writes itself to a parcel; the collected paths travel
 * with the parcel, and the receiving list deletes them with {@link #deleteFiles(Collection)}.
 * <p>
 * Temp files live in the folder "imgly_temp" of the app's cache dir (java.io.tmpdir while no
 * application exists).
 */
public final class TempFileRegistry {

    private static final String TAG = "TempFileRegistry";

    private static final String ASSET_PATH_PREFIX = "/android_asset/";

    private static final int CONNECT_TIMEOUT_MS = 15000;

    private static final int READ_TIMEOUT_MS = 30000;

    private static final ThreadLocal<Set<String>> collector = new ThreadLocal<>();

    private static final Object lock = new Object();

    /**
     * Absolute paths of the registered temp files. Guarded by lock.
     */
    private static final HashSet<String> registered = new HashSet<>();

    /**
     * Remote uri string to the path of its local copy. Guarded by lock.
     */
    private static final HashMap<String, String> localCopies = new HashMap<>();

    /**
     * Path of a copy to the uri it was copied from. Kept after the copy is deleted, so the source
     * can be fetched again. Guarded by lock.
     */
    private static final HashMap<String, Uri> origins = new HashMap<>();

    private TempFileRegistry() {
    }

    /**
     * Sets the collector of the calling thread. Until it is set to null, the path of every temp
     * file registered on this thread, or handed to {@link #prepareForParcel(Uri)} on it, is added
     * to the set.
     */
    public static void setCollector(Set<String> collector) {
        if (collector == null) {
            TempFileRegistry.collector.remove();
        } else {
            TempFileRegistry.collector.set(collector);
        }
    }

    /**
     * Deletes the files and forgets them. Paths that do not exist are skipped.
     */
    public static void deleteFiles(Collection<String> paths) {
        if (paths == null) {
            return;
        }
        for (String path : paths) {
            if (path == null) {
                continue;
            }
            synchronized (lock) {
                registered.remove(path);
                Uri origin = origins.get(path);
                if (origin != null && path.equals(localCopies.get(origin.toString()))) {
                    localCopies.remove(origin.toString());
                }
            }
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                Log.w(TAG, "Could not delete " + path);
            }
        }
    }

    /**
     * @return true for a uri into the app's assets, file:///android_asset/NAME.
     */
    public static boolean isAssetResource(Uri uri) {
        if (uri == null || !isFileScheme(uri)) {
            return false;
        }
        String path = uri.getPath();
        return path != null && path.startsWith(ASSET_PATH_PREFIX) && path.length() > ASSET_PATH_PREFIX.length();
    }

    /**
     * @return the asset path of an asset uri (file:///android_asset/fonts/a.ttf gives
     * "fonts/a.ttf"), or null for any other uri.
     */
    public static String getAssetName(Uri uri) {
        if (!isAssetResource(uri)) {
            return null;
        }
        return uri.getPath().substring(ASSET_PATH_PREFIX.length());
    }

    /**
     * @return true for a uri that names a file on the device's file system (scheme file, not an
     * asset), which can be opened as a File without copying.
     */
    public static boolean isLocalResource(Uri uri) {
        return uri != null && isFileScheme(uri) && uri.getPath() != null && !isAssetResource(uri);
    }

    /**
     * Copies the content of the uri (file, asset, content, android.resource, http or https) into a
     * new registered temp file.
     *
     * @return the copy, or null if the uri could not be read.
     */
    public static File toTempFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            return copyToTempFile(uri);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not copy " + uri + " to a temp file", e);
            return null;
        }
    }

    /**
     * Gives a uri that can be read from the device: an http or https uri is downloaded once into a
     * registered temp file and the file's uri is returned, the same copy on later calls. A file uri
     * of a copy that has been deleted is fetched again from its source. Other uris are returned
     * unchanged, as is the uri when the download fails.
     */
    public static Uri toLocalUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (isFileScheme(uri)) {
            String path = uri.getPath();
            if (path != null && !isAssetResource(uri) && !new File(path).exists()) {
                Uri origin;
                synchronized (lock) {
                    origin = origins.get(path);
                }
                if (origin != null) {
                    return toLocalUri(origin);
                }
            }
            return uri;
        }
        if (!isRemote(uri)) {
            return uri;
        }

        String key = uri.toString();
        synchronized (lock) {
            String existing = localCopies.get(key);
            if (existing != null && new File(existing).exists()) {
                return Uri.fromFile(new File(existing));
            }
        }

        File copy;
        try {
            copy = copyToTempFile(uri);
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "Could not download " + uri, e);
            return uri;
        }

        synchronized (lock) {
            // Another thread may have finished a copy of the same uri in the meantime; the first
            // one is kept.
            String existing = localCopies.get(key);
            if (existing != null && new File(existing).exists()) {
                registered.remove(copy.getAbsolutePath());
                if (!copy.delete()) {
                    Log.w(TAG, "Could not delete " + copy);
                }
                return Uri.fromFile(new File(existing));
            }
            localCopies.put(key, copy.getAbsolutePath());
        }
        return Uri.fromFile(copy);
    }

    /**
     * To be called on every uri written to a parcel. A uri of a registered temp file is reported
     * to the thread's collector, so the receiver of the parcel owns the file. The uri itself is
     * returned.
     */
    public static Uri prepareForParcel(Uri uri) {
        if (uri == null || !isLocalResource(uri)) {
            return uri;
        }
        String path = new File(uri.getPath()).getAbsolutePath();
        boolean isTemp;
        synchronized (lock) {
            isTemp = registered.contains(path);
        }
        if (isTemp) {
            collect(path);
        }
        return uri;
    }

    /**
     * To be called on every uri read from a parcel. A temp file that still exists is registered in
     * this process; for a copy that has been deleted the uri it was made from is returned, if it is
     * known. Any other uri is returned unchanged.
     */
    public static Uri restoreUri(Uri uri) {
        if (uri == null || !isLocalResource(uri)) {
            return uri;
        }
        File file = new File(uri.getPath());
        String path = file.getAbsolutePath();
        boolean known;
        Uri origin;
        synchronized (lock) {
            known = registered.contains(path);
            origin = origins.get(path);
        }
        if (file.exists()) {
            if (!known && isInTempDir(file)) {
                register(path);
            }
            return uri;
        }
        return origin != null ? origin : uri;
    }

    /**
     * Decodes base64 data, plain or as a data uri ("data:image/png;base64,..."), into a registered
     * temp file.
     *
     * @return the file uri of the decoded data.
     * @throws IOException if the text holds no base64 data or the file cannot be written.
     */
    public static Uri decodeBase64Uri(String base64) throws IOException {
        if (base64 == null) {
            throw new IOException("No base64 data");
        }
        String data = base64;
        String suffix = ".tmp";
        int comma = data.indexOf(',');
        if (data.startsWith("data:") && comma >= 0) {
            String header = data.substring(5, comma);
            int slash = header.indexOf('/');
            int end = header.indexOf(';');
            if (slash >= 0) {
                String subtype = header.substring(slash + 1, end > slash ? end : header.length());
                suffix = suffixOf("x." + subtype);
            }
            data = data.substring(comma + 1);
        }

        byte[] bytes;
        try {
            bytes = Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException("Invalid base64 data", e);
        }
        // The decoder skips characters outside the alphabet, so text without any base64 gives no
        // bytes instead of an error.
        if (bytes.length == 0) {
            throw new IOException("No base64 data");
        }

        File file = createTempFile(suffix);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        register(file.getAbsolutePath());
        return Uri.fromFile(file);
    }

    /**
     * Marks the file behind a file uri as a temp file, so it is collected and deleted like the
     * registry's own files. A remote uri needs no mark: its local copy made by
     * {@link #toLocalUri(Uri)} is registered anyway. The uri itself is returned.
     */
    public static Uri registerForCleanup(Uri uri) {
        if (isLocalResource(uri)) {
            register(new File(uri.getPath()).getAbsolutePath());
        }
        return uri;
    }

    private static void register(String path) {
        synchronized (lock) {
            registered.add(path);
        }
        collect(path);
    }

    private static void collect(String path) {
        Set<String> set = collector.get();
        if (set != null) {
            set.add(path);
        }
    }

    private static boolean isFileScheme(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    private static boolean isRemote(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static File copyToTempFile(Uri uri) throws IOException {
        File file = createTempFile(suffixOf(uri.getLastPathSegment()));
        try {
            InputStream in = openStream(uri);
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[16 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            throw e;
        }
        String path = file.getAbsolutePath();
        synchronized (lock) {
            origins.put(path, uri);
        }
        register(path);
        return file;
    }

    private static InputStream openStream(Uri uri) throws IOException {
        if (isAssetResource(uri)) {
            return requireContext().getAssets().open(getAssetName(uri));
        }
        if (isFileScheme(uri)) {
            return new BufferedInputStream(new FileInputStream(uri.getPath()));
        }
        if (isRemote(uri)) {
            URLConnection connection = new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                http.setInstanceFollowRedirects(true);
                int code = http.getResponseCode();
                if (code >= 400) {
                    http.disconnect();
                    throw new FileNotFoundException("HTTP " + code + " for " + uri);
                }
            }
            return new BufferedInputStream(connection.getInputStream());
        }
        InputStream in = requireContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException("Cannot open " + uri);
        }
        return in;
    }

    private static File createTempFile(String suffix) throws IOException {
        return File.createTempFile("imgly_", suffix, getTempDir());
    }

    private static File getTempDir() throws IOException {
        Context context = getApplicationContext();
        File dir = context != null
                ? new File(context.getCacheDir(), "imgly_temp")
                : new File(System.getProperty("java.io.tmpdir"), "imgly_temp");
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    private static boolean isInTempDir(File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(getTempDir().getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The file extension of a name, ".tmp" when it has no short alphanumeric one.
     */
    private static String suffixOf(String name) {
        if (name != null) {
            int dot = name.lastIndexOf('.');
            if (dot >= 0 && dot < name.length() - 1) {
                String extension = name.substring(dot + 1).toLowerCase(Locale.ROOT);
                if (extension.length() <= 5 && extension.matches("[a-z0-9]+")) {
                    return "." + extension;
                }
            }
        }
        return ".tmp";
    }

    private static Context requireContext() throws IOException {
        Context context = getApplicationContext();
        if (context == null) {
            throw new IOException("No application context to open the uri with");
        }
        return context;
    }

    private static Context getApplicationContext() {
        return app.AppContext.getContext();
    }
}
