package fileworks.rpc;

import fileworks.rpc.FileLister;
import fileworks.rpc.FileOperations;

/** Paths are arrays of names below the place the manager was opened on. */
interface FileManager {
    FileLister openLister(in String[] path);
    FileOperations openOperations(in String[] path, int mode);
    boolean isReady();
    boolean checkAccess(in String[] path);
    String[] getRoots();
}
