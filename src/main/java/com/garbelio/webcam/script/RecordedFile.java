package com.garbelio.webcam.script;

/** The payload of the photoSaved event: the saved file's path. */
public final class RecordedFile {

    public final String path;

    public RecordedFile(String path) {
        this.path = path;
    }
}
