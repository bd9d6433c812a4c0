// Stand-in for the cloud file storage SDK (not served here): serves files from a folder on this
// machine, named by the system property "firebase.storage.root".
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {
    public static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(System.getProperty("firebase.storage.root", "storage")));
    }
}
