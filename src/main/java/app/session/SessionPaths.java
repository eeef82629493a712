/*
 * Holds the six directories of one session as final fields. Each field is copied once from a
 * mutable builder, so later changes to the builder do not reach an existing SessionPaths.
 */
package app.session;

import java.io.File;

public final class SessionPaths {
   public final File rootDir;
   public final File sessionsDir;
   public final File reportsDir;
   public final File nativeDir;
   public final File metadataDir;
   public final File eventsDir;

   public SessionPaths(SessionPaths.PathsBuilder builder) {
      this.rootDir = builder.rootDir;
      this.sessionsDir = builder.sessionsDir;
      this.reportsDir = builder.reportsDir;
      this.nativeDir = builder.nativeDir;
      this.metadataDir = builder.metadataDir;
      this.eventsDir = builder.eventsDir;
   }

   /**
    * Fields are set directly and may be left null. The constructor keeps the same File references
    * rather than copying them.
    */
   public static final class PathsBuilder {
      public File rootDir;
      public File sessionsDir;
      public File reportsDir;
      public File nativeDir;
      public File metadataDir;
      public File eventsDir;

   }
}
