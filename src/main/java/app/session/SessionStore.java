/*
 * Tracks the current crash session and answers whether files exist for a session. prepareSession
 * records the ID and builds a native session object, starting it only when native handling is
 * enabled. Lookups resolve a session ID to SessionPaths through the resolver.
 */
package app.session;

import java.io.File;

import app.crash.NativeCrashComponent;
import app.crash.SessionFileProvider;
import app.data.SqlBuilder;
import app.files.PathsFileProvider;

public final class SessionStore implements NativeCrashComponent {
   public final SessionPathResolver files;
   public com.google.firebase.crashlytics.ndk.a_2 nativeSession;
   public boolean nativeEnabled;
   public String sessionId;

   public SessionStore(SessionPathResolver files, boolean nativeEnabled) {
      this.files = files;
      this.nativeEnabled = nativeEnabled;
   }

   @Override
   public synchronized void prepareSession(String sessionId, String info, long timestamp, SqlBuilder data) {
      this.sessionId = sessionId;
      // Each call replaces any earlier native session object; when native handling is disabled the
      // object is built but never started.
      this.nativeSession = new com.google.firebase.crashlytics.ndk.a_2(this, sessionId, info, timestamp, data);
      if (this.nativeEnabled) {
         this.nativeSession.a();
      }

   }

   @Override
   public boolean hasCurrentSessionFiles() {
      String currentSessionId = this.sessionId;
      // Before any prepareSession call sessionId is null, so this reports false without resolving
      // paths.
      return currentSessionId != null && this.hasSessionFiles(currentSessionId);
   }

   // A session counts as present once its root directory exists.
   @Override
   public boolean hasSessionFiles(String sessionId) {
      File rootDir = this.files.resolve(sessionId).rootDir;
      // A resolved rootDir of null is treated as having no files.
      return rootDir != null && rootDir.exists();
   }

   @Override
   public SessionFileProvider getFileProvider(String sessionId) {
      // Paths are resolved again on every call; nothing is cached here.
      return new PathsFileProvider(this.files.resolve(sessionId));
   }
}
