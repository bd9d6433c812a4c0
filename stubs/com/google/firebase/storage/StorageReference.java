// Stand-in for the cloud file storage SDK: a path under the served folder (see FirebaseStorage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorageReference {
    public final File file;

    public StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    /**
     * The file's bytes; fails when it is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        TaskCompletionSource<byte[]> source = new TaskCompletionSource<>();
        try {
            // The task here is already complete when it is returned and fails with an IOException.
            // The real SDK completes asynchronously and fails with a StorageException.
            if (!file.isFile()) {
                throw new IOException("Object does not exist: " + file);
            }
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("Object is larger than " + maxDownloadSizeBytes + " bytes: " + file);
            }
            source.setResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /**
     * The files directly in this folder, sorted by name.
     */
    public Task<ListResult> listAll() {
        TaskCompletionSource<ListResult> source = new TaskCompletionSource<>();
        // Subfolders are skipped here; the real listAll reports them as prefixes.
        File[] files = file.listFiles(File::isFile);
        if (files == null) {
            source.setException(new IOException("Folder does not exist: " + file));
        } else {
            Arrays.sort(files);
            List<StorageReference> items = new ArrayList<>();
            for (File item : files) {
                items.add(new StorageReference(item));
            }
            source.setResult(new ListResult(items));
        }
        return source.getTask();
    }
}
