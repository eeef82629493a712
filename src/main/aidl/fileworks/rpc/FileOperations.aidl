package fileworks.rpc;

/** Mode bits of the openers: 1 read, 2 write, 4 rewrite an existing file, 8 append. */
interface FileOperations {
    void close();
    int getLength();
    boolean setOption(String key);
    int read(out byte[] buffer, int offset, int length);
    int write(in byte[] buffer, int offset, int length);
    long getPosition();
}
