// Stands in, under Robolectric (a shadow named in robolectric.properties), for the media services of the head unit's
// other Android users, which a shell-user process reaches as ActivityManager's external content provider "media" of
// user N (Robolectric's ActivityManager service answers nothing). User N's media service keeps that user's files in
// <adbd state>/users/<N>/ (the device's /data/media/<N>, which that user sees as /storage/emulated/<N>); a card's
// volume is the card's folder under the storage stand-in (<strike.storageDir>/<uuid>). Its Files table: a row is a
// file or folder, its id the file's inode; insert makes the file (a pending one is named .pending-<name>, as Android
// names them), query lists a folder's rows (pending ones when asked) or one row, update renames a row or makes it
// pending or published, delete removes it, and openFile opens it, a descriptor that fstat and fstatvfs answer for. Every
// other ActivityManager call stays Robolectric's.
package stubs.users;

import android.app.ActivityManager;
import android.app.ContentProviderHolder;
import android.app.IActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.content.pm.ProviderInfo;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.StructStat;
import android.system.StructStatVfs;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import libcore.io.ForwardingOs;
import libcore.io.Libcore;
import libcore.io.Os;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import stubs.adbd.Adbd;

@Implements(ActivityManager.class)
public class UserMedia extends ShadowActivityManager {
    private static final String PENDING = ".pending-";
    // MtpConstants.FORMAT_ASSOCIATION and FORMAT_UNDEFINED: a folder, a file.
    private static final int FOLDER = 0x3001;
    private static final int FILE = 0x3000;
    // The descriptors openFile gave out, and their files.
    private static final Map<FileDescriptor, Path> OPENED = Collections.synchronizedMap(new WeakHashMap<>());

    @Implementation
    protected static IActivityManager getService() {
        IActivityManager robolectric = ShadowActivityManager.getService();
        return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(), new Class<?>[]{IActivityManager.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getContentProviderExternal") && "media".equals(args[0])) {
                        ContentProviderHolder holder = new ContentProviderHolder(new ProviderInfo());
                        holder.provider = provider((Integer) args[1]);
                        return holder;
                    }
                    if (method.getName().equals("removeContentProviderExternalAsUser")) {
                        return null;
                    }
                    try {
                        return method.invoke(robolectric, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    private static IContentProvider provider(int user) {
        return (IContentProvider) Proxy.newProxyInstance(IContentProvider.class.getClassLoader(), new Class<?>[]{IContentProvider.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "query":
                            return query(user, (Uri) args[1], (String[]) args[2], (Bundle) args[3]);
                        case "insert":
                            return insert(user, (Uri) args[1], (ContentValues) args[2]);
                        case "update":
                            return update(user, (Uri) args[1], (ContentValues) args[2]);
                        case "delete":
                            return delete(user, (Uri) args[1]);
                        case "openFile":
                            return open(user, (Uri) args[1], (String) args[2]);
                        default:
                            throw new UnsupportedOperationException("user " + user + "'s media service: " + method.getName());
                    }
                });
    }

    // The folder of a volume: content://media/<volume>/file[/<id>].
    private static Path volume(int user, Uri uri) throws FileNotFoundException {
        String name = uri.getPathSegments().get(0);
        if (name.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY)) {
            File storage = new File(Adbd.stateDir(), "users/" + user);
            storage.mkdirs();
            return storage.toPath();
        }
        File[] cards = new File(System.getProperty("strike.storageDir", "/storage")).listFiles((dir, card) -> card.equalsIgnoreCase(name));
        if (cards == null || cards.length == 0) {
            throw new FileNotFoundException("no volume " + name);
        }
        return cards[0].toPath();
    }

    private static long id(Path file) throws IOException {
        return (Long) Files.getAttribute(file, "unix:ino");
    }

    // The row's file, or null.
    private static Path row(int user, Uri uri) throws IOException {
        long id = ContentUris.parseId(uri);
        try (Stream<Path> files = Files.walk(volume(user, uri))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                if (id(file) == id) {
                    return file;
                }
            }
        }
        return null;
    }

    private static String name(Path file) {
        String name = file.getFileName().toString();
        return name.startsWith(PENDING) ? name.substring(PENDING.length()) : name;
    }

    private static MatrixCursor query(int user, Uri uri, String[] projection, Bundle extras) throws IOException {
        boolean withPending = extras != null && extras.getInt(MediaStore.QUERY_ARG_MATCH_PENDING) == MediaStore.MATCH_INCLUDE;
        List<Path> rows;
        if (uri.getPathSegments().size() > 2) {
            Path file = row(user, uri);
            rows = file == null ? List.of() : List.of(file);
        } else {
            // The selection, as "column=? AND column=?" with its arguments: the folder and the name.
            Map<String, String> where = new HashMap<>();
            String selection = extras != null ? extras.getString(ContentResolver.QUERY_ARG_SQL_SELECTION) : null;
            String[] values = extras != null ? extras.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS) : null;
            if (selection != null) {
                String[] terms = selection.split(" AND ");
                for (int i = 0; i < terms.length; i++) {
                    where.put(terms[i].replace("=?", "").trim(), values[i]);
                }
            }
            Path folder = volume(user, uri).resolve(where.getOrDefault(MediaStore.MediaColumns.RELATIVE_PATH, ""));
            String wanted = where.get(MediaStore.MediaColumns.DISPLAY_NAME);
            if (!Files.isDirectory(folder)) {
                rows = List.of();
            } else {
                try (Stream<Path> files = Files.list(folder)) {
                    rows = files.filter(file -> wanted == null || name(file).equals(wanted)).collect(Collectors.toList());
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Path file : rows) {
            boolean pending = file.getFileName().toString().startsWith(PENDING);
            if (pending && !withPending) {
                continue;
            }
            Map<String, Object> row = Map.of(MediaStore.MediaColumns._ID, id(file), MediaStore.MediaColumns.DISPLAY_NAME, name(file),
                    MediaStore.MediaColumns.SIZE, Files.size(file), MediaStore.MediaColumns.DATE_MODIFIED, Files.getLastModifiedTime(file).toMillis() / 1000L,
                    MediaStore.MediaColumns.IS_PENDING, pending ? 1 : 0, MediaStore.Files.FileColumns.FORMAT, Files.isDirectory(file) ? FOLDER : FILE);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    // A new file in its folder; null when the folder already holds that name.
    private static Uri insert(int user, Uri uri, ContentValues values) throws IOException {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        Path folder = volume(user, uri).resolve(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        Integer pending = values.getAsInteger(MediaStore.MediaColumns.IS_PENDING);
        if (Files.exists(folder.resolve(name)) || Files.exists(folder.resolve(PENDING + name))) {
            return null;
        }
        Files.createDirectories(folder);
        Path file = Files.createFile(folder.resolve(pending != null && pending == 1 ? PENDING + name : name));
        return ContentUris.withAppendedId(MediaStore.Files.getContentUri(uri.getPathSegments().get(0)), id(file));
    }

    private static int update(int user, Uri uri, ContentValues values) throws IOException {
        Path file = row(user, uri);
        if (file == null) {
            return 0;
        }
        String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME) ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : name(file);
        boolean pending = values.containsKey(MediaStore.MediaColumns.IS_PENDING)
                ? values.getAsInteger(MediaStore.MediaColumns.IS_PENDING) == 1 : file.getFileName().toString().startsWith(PENDING);
        Path renamed = file.resolveSibling(pending ? PENDING + name : name);
        if (!renamed.equals(file)) {
            Path other = file.resolveSibling(pending ? name : PENDING + name);
            if (Files.exists(renamed) || !other.equals(file) && Files.exists(other)) {
                return 0;
            }
            Files.move(file, renamed);
        }
        return 1;
    }

    private static int delete(int user, Uri uri) throws IOException {
        Path file = row(user, uri);
        return file != null && Files.deleteIfExists(file) ? 1 : 0;
    }

    private static ParcelFileDescriptor open(int user, Uri uri, String mode) throws IOException {
        Path file = row(user, uri);
        if (file == null || Files.isDirectory(file)) {
            throw new FileNotFoundException(uri.toString());
        }
        synchronized (OPENED) {
            Os os = Libcore.os;
            if (!(os instanceof Kernel)) {
                Libcore.compareAndSetOs(os, new Kernel(os));
            }
        }
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file.toFile(), ParcelFileDescriptor.parseMode(mode));
        OPENED.put(descriptor.getFileDescriptor(), file);
        return descriptor;
    }

    // The kernel's answers to stat and statvfs of an opened media file's descriptor, which Robolectric's Linux lacks;
    // every other call goes on to it.
    static final class Kernel extends ForwardingOs {
        Kernel(Os os) {
            super(os);
        }

        @Override
        public StructStat fstat(FileDescriptor descriptor) throws ErrnoException {
            Path file = OPENED.get(descriptor);
            return file != null ? stat(file.toString()) : super.fstat(descriptor);
        }

        @Override
        public StructStatVfs fstatvfs(FileDescriptor descriptor) throws ErrnoException {
            Path file = OPENED.get(descriptor);
            if (file == null) {
                return super.fstatvfs(descriptor);
            }
            File disk = file.toFile();
            return new StructStatVfs(4096L, 4096L, disk.getTotalSpace() / 4096L, disk.getFreeSpace() / 4096L, disk.getUsableSpace() / 4096L,
                    0L, 0L, 0L, 0L, 0L, 255L);
        }
    }
}
