package fileworks.rpc;

import fileworks.rpc.FileManager;

/** An upload service: opens a file manager on the place that a settings token names. */
interface FileService {
    FileManager openManager(String token);
}
