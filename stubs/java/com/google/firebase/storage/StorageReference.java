/*
 * Stand-in for the Firebase Storage reference: one local file, read on a background thread and
 * answered through play-services Tasks.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class StorageReference {

    private static final Executor executor = Executors.newCachedThreadPool();

    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    /** The file's bytes; fails when it is missing or larger than maxDownloadSizeBytes. */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        return Tasks.call(executor, () -> {
            checkExists();
            if (file.length() > maxDownloadSizeBytes) {
                throw new IOException("object of " + file.length() + " bytes exceeds the maximum of " + maxDownloadSizeBytes);
            }
            return Files.readAllBytes(file.toPath());
        });
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.call(executor, () -> {
            checkExists();
            return Uri.fromFile(file);
        });
    }

    private void checkExists() throws FileNotFoundException {
        if (!file.isFile()) {
            throw new FileNotFoundException("object does not exist: " + file);
        }
    }
}
