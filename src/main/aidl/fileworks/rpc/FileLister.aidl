package fileworks.rpc;

import fileworks.rpc.FileStat;

interface FileLister {
    FileStat next();
    void close();
}
