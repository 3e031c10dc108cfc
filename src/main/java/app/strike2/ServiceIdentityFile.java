package app.strike2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * Holds a per-install identity made of 32 random bytes, which URL-safe Base64 without padding
 * turns into exactly 43 characters.
 */
public final class ServiceIdentityFile {
   public static final x0.i_2 IDENTITY_PATTERN = new x0.i_2("^[A-Za-z0-9_-]{43}$");
   public static final Object LOCK = new Object();
   public final File file;
   public final q0.l_2 fileProtector;

   public ServiceIdentityFile(File file) {
      ProtectIdentityFunction protectIdentityFunction = ProtectIdentityFunction.PROTECT_IDENTITY;
      this.file = file;
      this.fileProtector = protectIdentityFunction;
   }

   public final String readOrCreateIdentity(File dir) throws IOException {
      File file = this.file;
      // A file that exists but doesn't match is an error and is never overwritten.
      if (file.exists()) {
         String str = n0.c_2.v(file, x0.a_2.b);
         if (IDENTITY_PATTERN.e(str)) {
            return str;
         }
         throw new IOException("Service identity is invalid");
      }

      Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
      byte[] bytes = new byte[32];
      new SecureRandom().nextBytes(bytes);
      String encodeToString = enc.encodeToString(bytes);
      // Written to a protected temporary file first, then moved into place atomically.
      File createTempFile = File.createTempFile("service-identity-", ".tmp", dir);
      try {
         if (!(Boolean) this.fileProtector.d(createTempFile)) {
            throw new IOException("Cannot protect service identity");
         }

         FileOutputStream fileOutputStream = new FileOutputStream(createTempFile);
         try {
            byte[] bytes2 = encodeToString.getBytes(x0.a_2.b);
            fileOutputStream.write(bytes2);
            fileOutputStream.getFD().sync();
         } catch (Throwable e) {
            CommonUtils.closeSafely(fileOutputStream, e);
            throw e;
         }

         fileOutputStream.close();
         Files.move(createTempFile.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
         return encodeToString;
      } finally {
         // After a successful move the temporary file no longer exists. After a failure it is
         // deleted, and a failed delete is itself an error.
         if ((createTempFile.exists() && !createTempFile.delete())) {
            throw new IOException("Cannot remove temporary service identity");
         }

      }
   }

   public final String readWithLock() throws IOException {
      // The JVM-wide monitor is needed because a FileLock held in this process throws if it is
      // requested again from another thread. The lock file covers other processes.
      synchronized(LOCK) {
         File parentFile = this.file.getParentFile();
         if (parentFile == null) {
            throw new IOException("Missing service identity directory");
         } else if (!parentFile.isDirectory()) {
            throw new IOException("Service identity directory is unavailable");
         } else {
            File lockFile = new File(parentFile, this.file.getName() + ".lock");
            RandomAccessFile lockAccess = new RandomAccessFile(lockFile, "rw");
            String identity;

            try {
               FileLock fileLock = lockAccess.getChannel().lock();

               try {
                  identity = this.readOrCreateIdentity(parentFile);
               } catch (Throwable e) {
                  g1.m_2.g(fileLock, e);
                  throw e;
               }

               g1.m_2.g(fileLock, null);
            } catch (Throwable e) {
               CommonUtils.closeSafely(lockAccess, e);
               throw e;
            }

            lockAccess.close();
            return identity;
         }
      }
   }
}
