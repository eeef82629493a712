package fileworks.rpc;

import fileworks.rpc.FileOperations;

interface FileStat {
    boolean remove();
    FileOperations openStream(int mode);
    String[] getPaths();
    void refresh();
    boolean isDirectory();
    long getSize();
    void reset();
}
