// Stand-in for ObjectCache's DiskCache: one file per key in the given folder, dropped when the app version
// changes, oldest files removed when the folder grows past the given size.
package com.c.a;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

public class c_2 {

    private static final String VERSION_FILE = ".version";

    private final File directory;
    private final long maxSize;

    public c_2(File directory, int appVersion, int maxSize) throws IOException {
        this.directory = directory;
        this.maxSize = maxSize;
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create cache folder " + directory);
        }
        File versionFile = new File(directory, VERSION_FILE);
        String version = String.valueOf(appVersion);
        if (!versionFile.exists() || !version.equals(readFile(versionFile))) {
            for (File entry : entries()) {
                entry.delete();
            }
            Files.write(versionFile.toPath(), version.getBytes(StandardCharsets.UTF_8));
        }
    }

    String read(String key) throws IOException {
        File file = fileFor(key);
        return file.exists() ? readFile(file) : null;
    }

    void write(String key, String value) throws IOException {
        Files.write(fileFor(key).toPath(), value.getBytes(StandardCharsets.UTF_8));
        trimToSize();
    }

    boolean remove(String key) throws IOException {
        File file = fileFor(key);
        return !file.exists() || file.delete();
    }

    private void trimToSize() {
        File[] entries = entries();
        Arrays.sort(entries, Comparator.comparingLong(File::lastModified));
        long size = 0;
        for (File entry : entries) {
            size += entry.length();
        }
        for (int i = 0; size > maxSize && i < entries.length; i++) {
            size -= entries[i].length();
            entries[i].delete();
        }
    }

    private File[] entries() {
        File[] files = directory.listFiles(file -> file.isFile() && !file.getName().equals(VERSION_FILE));
        return files != null ? files : new File[0];
    }

    private File fileFor(String key) throws UnsupportedEncodingException {
        return new File(directory, URLEncoder.encode(key, "UTF-8"));
    }

    private static String readFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
