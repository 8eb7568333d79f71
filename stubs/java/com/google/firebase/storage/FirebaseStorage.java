/*
 * Stand-in for the Firebase Storage client (not served by any registry here): files under
 * <dir>/storage/, where <dir> is the folder that FirebaseDatabase.folder() names. gs://bucket/path
 * and http(s)://host/path both map to <dir>/storage/<bucket or host>/<path>. Only the members
 * that the app calls.
 */
package com.google.firebase.storage;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.net.URI;

public class FirebaseStorage {

    private final File folder;

    private FirebaseStorage(File folder) {
        this.folder = folder;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(new File(FirebaseDatabase.folder(), "storage"));
    }

    public StorageReference getReferenceFromUrl(String url) {
        URI uri = URI.create(url);
        String scheme = uri.getScheme();
        if (!"gs".equals(scheme) && !"http".equals(scheme) && !"https".equals(scheme) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("not a storage URL: " + url);
        }
        return new StorageReference(new File(new File(folder, uri.getAuthority()), uri.getPath()));
    }
}
