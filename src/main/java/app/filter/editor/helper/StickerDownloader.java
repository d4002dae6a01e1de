/*
 * Runs a pack download on a new thread. fetch reads the whole zip into memory, unzip writes the
 * entries into the pack folder and collects their paths, and the result goes back through the
 * DownloadCallback. onStart runs on the calling thread before the thread starts.
 */
package app.filter.editor.helper;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import editor.common.app.util.BitmapUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads a pack's zip and unpacks it into the sticker folder, getStickerDir("/s/")/folder/.
 * The zip is fetched whole before anything is written, so a failed download writes nothing.
 * The callback runs on the main thread.
 */
public class StickerDownloader {
    public Context context;

    public StickerDownloader(Context context) {
        this.context = context;
    }

    public void download(final FragmentActivity activity, final String url, String thumbnailUrl, final String folderName,
                         String thumbnailName, final DownloadCallback callback, boolean isFrame) {
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // files stays null when fetch or unzip throws an IOException, and that null is
                // what selects onError. An archive with no file entries gives an empty list and
                // still reaches onSuccess.
                List<String> files = null;
                try {
                    files = unzip(fetch(url), new File(BitmapUtils.getStickerDir(context, "/s/", ""), folderName));
                } catch (IOException ignored) {
                }
                final List<String> result = files;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError();
                        }
                    }
                });
            }
        }).start();
    }

    public final byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        }
    }

    public final List<String> unzip(byte[] zip, File folder) throws IOException {
        List<String> files = new ArrayList<>();
        folder.mkdirs();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Only the last path segment of the entry name is kept. Entries from subfolders
                // therefore land flat in folder, and a later entry with the same name overwrites
                // an earlier one.
                File file = new File(folder, new File(entry.getName()).getName());
                if (entry.isDirectory()) {
                    continue;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // copy writes only this entry. Closing out leaves the zip stream open for
                    // getNextEntry.
                    copy(in, out);
                }
                files.add(file.getAbsolutePath());
            }
        }
        return files;
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onSuccess(List<String> files);

        void onError();
    }
}
