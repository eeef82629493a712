/*
 * Stream helpers that copy bytes between streams in 4096-byte chunks, drain a managed file
 * descriptor into an output stream, read a whole stream into a string, and close resources while
 * ignoring errors. The descriptor path hands the raw fd to an auto-closing stream and then reuses
 * the plain byte copy.
 */
package io.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;

import android.os.ParcelFileDescriptor;

import app.bridge.VideoStorageBridge;

public final class StreamUtils {
   public static final int ZERO = 0;

	// Writes a line separator through a print writer; the result is not kept.
	static {
      	char separator = File.separatorChar;
         StringWriter buffer = new StringWriter(4);
         PrintWriter writer = new PrintWriter(buffer);
         writer.println();
         buffer.toString();
         writer.close();
      }

   // Returns the number of bytes copied, or -1 if it does not fit in an int.
   public static int copy(InputStream input, OutputStream output) throws IOException {
      byte[] chunk = new byte[4096];
      // The running count is a long, so streams beyond the int range are still counted correctly
      // before the -1 result is chosen.
      long total = 0L;

      while(true) {
         int read = input.read(chunk);
         if(-1 == read) {
            return total > 2147483647L?-1:(int)total;
         }

         output.write(chunk, 0, read);
         total += (long)read;
      }
   }

   /** Copies an open managed file to output and closes the file; false when reading fails. */
   public static boolean copyToStream(VideoStorageBridge.ManagedFd file, OutputStream output) {
      // The adopted descriptor is closed when the try block exits. A write failure on output is
      // also an IOException, so it yields false as well.
      try (InputStream input = new ParcelFileDescriptor.AutoCloseInputStream(ParcelFileDescriptor.adoptFd(file.fd))) {
         // Cleared once the stream owns the descriptor, so the caller's record no longer holds a
         // number that this stream will close.
         file.fd = -1;
         copy(input, output);
         return true;
      } catch (IOException e) {
         return false;
      }
   }

   /**
    * Reads input to end of stream and returns all the decoded text. Input is not closed here, and
    * a null charset means the platform default.
    */
   public static String readString(InputStream input, Charset charset) throws IOException {
      StringWriter buffer = new StringWriter();
      if(charset == null) {
         charset = Charset.defaultCharset();
      }

      InputStreamReader reader = new InputStreamReader(input, charset);
         char[] chunk = new char[4096];

         while(true) {
            int read = reader.read(chunk);
            if(-1 == read) {
               return buffer.toString();
            }

            buffer.write(chunk, 0, read);
         }
      }

   /**
    * Null is ignored, and an IOException from close is swallowed.
    */
   public static void closeQuietly(Closeable closeable) {
      if(closeable != null) {
         try {
            closeable.close();
         } catch (IOException ignored) {}
      }

   }
}
