// Stand-in for Firebase Storage's StorageReference (the app also names it com.google.firebase.storage.k_2,
// pointed here): a path in the bucket's local folder (see FirebaseStorage). Reads of a path with no
// file fail with FileNotFoundException, as the server answers "object not found". Minified members
// as the callers name them: a(path) child, h() getDownloadUrl (a file:// Uri), f() delete.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String part : childPath.split("/")) {
            if (!part.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public StorageReference a(String childPath) {
        return child(childPath);
    }

    public String getPath() {
        return "/" + path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private File file() {
        return new File(storage.getFolder(), path);
    }

    private Exception notFound() {
        return new FileNotFoundException("Object does not exist at location: " + getPath());
    }

    public Task<StorageMetadata> getMetadata() {
        // Every task here is complete when returned, with no network, progress or cancellation,
        // unlike Firebase, whose storage tasks run in the background.
        TaskCompletionSource<StorageMetadata> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            // Size and updated time come from the local file, so the updated time is its
            // last-modified time.
            source.setResult(new StorageMetadata(getName(), getPath(), file.length(), file.lastModified()));
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    /** Copies the stored file to the given local file. */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        TaskCompletionSource<FileDownloadTask.TaskSnapshot> source = new TaskCompletionSource<>();
        File file = file();
        if (!file.isFile()) {
            source.setException(notFound());
            return source.getTask();
        }
        try {
            Files.copy(file.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            source.setResult(new FileDownloadTask.TaskSnapshot(file.length()));
        } catch (IOException e) {
            // The failure carries the plain IOException, where Firebase reports StorageException.
            source.setException(e);
        }
        return source.getTask();
    }

    /** The address the stored file is read from: a file:// Uri of the local copy. */
    public Task<Uri> h() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    public Task<Uri> getDownloadUrl() {
        return h();
    }

    /** Stores the local file at the given file:// Uri under this path (the upload the app's
     *  UploadTask.TaskSnapshot, g0_2.b_2, reports). */
    public Task<g0_2.b_2> putFile(Uri content) {
        TaskCompletionSource<g0_2.b_2> source = new TaskCompletionSource<>();
        File file = file();
        try (InputStream in = Files.newInputStream(new File(content.getPath()).toPath())) {
            file.getParentFile().mkdirs();
            try (OutputStream out = Files.newOutputStream(file.toPath())) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            source.setResult(new g0_2.b_2(this, file.length()));
        } catch (IOException | RuntimeException e) {
            source.setException(e);
        }
        return source.getTask();
    }

    public Task<Void> f() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        File file = file();
        if (file.isFile() && file.delete()) {
            source.setResult(null);
        } else {
            source.setException(notFound());
        }
        return source.getTask();
    }

    public Task<Void> delete() {
        return f();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StorageReference && ((StorageReference) o).storage == storage
                && ((StorageReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "gs://" + storage.getFolder().getName() + getPath();
    }
}
