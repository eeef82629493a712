/*
 * Wraps a single Source in a final field set by the constructor.
 */
package app.model;

public final class Reference {
    public final Source source;

    public Reference(Source source) {
        this.source = source;
    }
}
