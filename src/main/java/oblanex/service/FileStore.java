/*
 * Maps a session to two directory paths under one root, laid out as sessions/ or staging/, then
 * name, version and session id. It also removes a whole directory tree. The path methods only
 * build File objects and create nothing on disk.
 */
package oblanex.service;

import java.io.File;

/**
 * Where a session's files are kept: its own directory and a staging directory, under one root.
 */
public class FileStore {
    public final File root;

    public FileStore(File root) {
        this.root = root;
    }

    public File getSessionDir(String name, int sessionId, long version) {
        return new File(root, "sessions/" + name + "/" + version + "/" + sessionId);
    }

    public File getStagingDir(String name, int sessionId, long version) {
        return new File(root, "staging/" + name + "/" + version + "/" + sessionId);
    }

    /**
     * Children go first because a non-empty directory can't be deleted. For a plain file listFiles
     * returns null, so only the file itself is deleted. The return value reflects only the final
     * delete, not failures among the children.
     */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete();
    }
}
