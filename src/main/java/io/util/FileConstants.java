/*
 * Exposes the platform's file name separator character as a static constant.
 */
package io.util;

import java.io.File;

public final class FileConstants {
   public static final char separatorChar;

   static {
      Character.toString('.');
      separatorChar = File.separatorChar;
   }
}
