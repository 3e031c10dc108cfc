/*
 * Runs as a command-line tool under the shell user and takes an operation, inspect or grant, and a
 * volume UUID. main confirms the volume is configured, lists volumes through sm, matches the UUID
 * to a USB device and makes a lock file for it that every user can read and write. grant also
 * gives that device to the com.brarobex app's uid through UsbManager's grantPermission, called by
 * reflection. On success, either operation prints the matched identity as JSON.
 */
package com.brarobex.recording;

import android.content.Context;
import android.content.pm.PackageManager;
import android.system.ErrnoException;
import android.system.Os;
import android.system.StructStat;

import app.strike.ListBuilder;

import app.device2.AppContext;
import app.device2.Paths;

import app.storage.LockRegistry;
import app.storage.UsbStorageSelection;
import app.storage.UsbVolumes;

import net.Lines;

import kotlin.text.Charsets;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Shell-side helper that prepares a per-volume lock file and can grant the com.brarobex app access
 * to a USB storage device.
 */
public final class UsbStorageGrant {

    /**
     * Returns false when no lock path exists for the UUID, or when the path is a symlink, some
     * other non-regular file, or a file not owned by uid 2000. Other IO and errno failures
     * propagate to the caller.
     */
    public static boolean prepareTarget(String uuid)
        throws ErrnoException, IOException
    {
        HashMap locks = LockRegistry.openLocks;
        java.io.File target = LockRegistry.lockFileFor(
            new File(Paths.lockDir), uuid
        );
        if (target == null) return false;
        try {
            // Creates the file atomically. If the path already exists, even as a symlink, the
            // NOFOLLOW_LINKS check below rejects anything that is not a plain file.
            Files.createFile(target.toPath());
        } catch (FileAlreadyExistsException ignored) {
            if (!Files.isRegularFile(
                target.toPath(),
                LinkOption.NOFOLLOW_LINKS
            )) return false;
        }
        // lstat examines the path itself rather than any link target, which matches the check
        // above.
        StructStat status = Os.lstat(target.getPath());
        // Only a file owned by the shell user (uid 2000) is opened up.
        if (status.st_uid != 2000) return false;
        Os.chmod(target.getPath(), 0666);
        return true;
    }

    public static String readVolumeList() throws IOException {
        // timeout sends KILL to sm after 3 seconds. stderr is merged into stdout, so both end up
        // in the returned text.
        Process process = new ProcessBuilder(
            "timeout", "-s", "KILL", "3", "sm", "list-volumes", "all"
        ).redirectErrorStream(true).start();
        try {
            String text;
            int result;
            try (java.io.BufferedReader reader = new java.io.BufferedReader(
                new java.io.InputStreamReader(
                    process.getInputStream(), Charsets.UTF_8
                )
            )) {
                // All output is read before waitFor, so sm cannot block on a full pipe while this
                // thread waits for it to exit.
                text = Lines.readText(reader);
            }
            result = process.waitFor();
            // A nonzero exit, including the kill from timeout, yields null rather than partial
            // text.
            return result == 0 ? text : null;
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return null;
        } finally {
            if (process.isAlive()) process.destroyForcibly();
        }
    }

    public static void main(String[] arguments) {
        final String operation;
        final String uuid;
        // Runs only as the shell user (uid 2000).
        if (android.os.Process.myUid() != 2000
            || arguments.length != 2
            || !ListBuilder.listOf(new String[]{"inspect", "grant"})
                .contains(arguments[0])
            || !UsbVolumes.isUuid(arguments[1])
        ) return;
        operation = arguments[0];
        uuid = arguments[1];
        // prepareMainLooper throws if a main looper already exists, so it is called only when none
        // does.
        if (android.os.Looper.getMainLooper() == null) {
            android.os.Looper.prepareMainLooper();
        }
        Context context = AppContext.current();
        if (context == null) {
            System.err.println("Storage recovery context is unavailable");
            return;
        }
        try {
            if (!UsbVolumes.isConfiguredVolume(uuid)) {
                System.err.println("Storage target is not selected");
                return;
            }
            Object service = context.getSystemService(Context.USB_SERVICE);
            android.hardware.usb.UsbManager manager =
                service instanceof android.hardware.usb.UsbManager
                ? (android.hardware.usb.UsbManager) service : null;
            if (manager == null) return;
            String list = readVolumeList();
            if (list == null) return;
            UsbStorageSelection selection = UsbVolumes.findUsbVolume(
                uuid, list, manager
            );
            if (selection == null) {
                System.err.println("Storage reader is unavailable");
                return;
            }
            // The configuration is checked again after the slower listing and device match. A
            // volume deselected in the meantime gets no lock file and no grant.
            if (!UsbVolumes.isConfiguredVolume(uuid) || !prepareTarget(uuid)) return;
            if ("grant".equals(operation)) {
                // Without MANAGE_USB, grant returns and nothing is printed.
                if (context.checkSelfPermission("android.permission.MANAGE_USB")
                    != PackageManager.PERMISSION_GRANTED
                ) return;
                int user = context.getPackageManager().getApplicationInfo(
                    "com.brarobex", 0
                ).uid;
                // UsbManager.grantPermission(UsbDevice, int) is not public API.
                Method grant = android.hardware.usb.UsbManager.class.getMethod(
                    "grantPermission", android.hardware.usb.UsbDevice.class,
                    int.class
                );
                // Failures thrown inside grantPermission arrive wrapped in
                // InvocationTargetException, which is a ReflectiveOperationException, and print
                // the permission message.
                grant.invoke(manager, selection.device, user);
            }
            System.out.println(
                selection.identity.toJson()
            );
        } catch (IOException exception) {
            // Each caught type maps to one fixed stderr line and main returns normally; runtime
            // exceptions not listed still propagate.
            System.err.println("Storage device is unavailable");
        } catch (PackageManager.NameNotFoundException exception) {
            System.err.println("Strike is not installed");
        } catch (SecurityException | ReflectiveOperationException exception) {
            System.err.println("USB permission is unavailable");
        } catch (IllegalArgumentException exception) {
            System.err.println("Storage device changed");
        } catch (JSONException exception) {
            System.err.println("Storage settings are unavailable");
        } catch (ErrnoException exception) {
            System.err.println("Storage recovery guard is unavailable");
        }
    }
}
