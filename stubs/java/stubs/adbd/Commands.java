// Stands in for the device's am, pm and monkey commands (stubs/bin/am, pm, monkey and `cmd package` run it through
// app_process, as Android's own am once did): they act on the Android of this JVM, the Robolectric application, and answer
// what its package manager knows. `pm install` keeps the apk in <state>/packages, since the running app stays, and gives an
// installed package the apk's version.
package stubs.adbd;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipFile;

public final class Commands {
    private Commands() {
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(Arrays.asList(args).subList(1, args.length));
        switch (args[0]) {
            case "am":
                am(rest);
                break;
            case "pm":
                pm(rest);
                break;
            case "monkey":
                monkey(rest);
                break;
            default:
                fail(args[0] + ": not found");
        }
    }

    static Context context() {
        try {
            Class<?> environment = Class.forName("org.robolectric.RuntimeEnvironment", true, Thread.currentThread().getContextClassLoader());
            Application application = (Application) environment.getMethod("getApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        throw fail("Error: the Android system is not running");
    }

    static Adbd.Exit fail(String message) {
        System.err.println(message);
        System.err.flush();
        throw new Adbd.Exit(1);
    }

    static void am(List<String> args) {
        String command = args.isEmpty() ? "" : args.remove(0);
        switch (command) {
            case "start": {
                Context context = context();
                Intent intent = intent(args);
                ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
                if (info == null || info.activityInfo == null) {
                    fail("Error: Activity not started, unable to resolve " + intent);
                }
                System.out.println("Starting: " + intent);
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            }
            case "broadcast": {
                Intent intent = intent(args);
                System.out.println("Broadcasting: " + intent);
                // As Android's am does, it sends the broadcast ordered and waits for the result its receivers leave.
                CountDownLatch done = new CountDownLatch(1);
                String[] result = new String[2];
                context().sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        result[0] = String.valueOf(getResultCode());
                        result[1] = getResultData();
                        done.countDown();
                    }
                }, null, 0, null, null);
                try {
                    done.await();
                } catch (InterruptedException e) {
                    throw new Adbd.Exit(1);
                }
                System.out.println("Broadcast completed: result=" + result[0] + (result[1] != null ? ", data=\"" + result[1] + "\"" : ""));
                break;
            }
            case "get-current-user":
                context();
                System.out.println(android.os.UserHandle.myUserId());
                break;
            default:
                fail("Error: Unknown command: " + command);
        }
    }

    // The intent options am takes; --user and the waiting and foreground flags only steer am itself.
    static Intent intent(List<String> args) {
        Intent intent = new Intent();
        for (int i = 0; i < args.size(); i++) {
            String option = args.get(i);
            switch (option) {
                case "-a":
                    intent.setAction(args.get(++i));
                    break;
                case "-c":
                    intent.addCategory(args.get(++i));
                    break;
                case "-d":
                    intent.setData(Uri.parse(args.get(++i)));
                    break;
                case "-n":
                    intent.setComponent(ComponentName.unflattenFromString(args.get(++i)));
                    break;
                case "-p":
                    intent.setPackage(args.get(++i));
                    break;
                case "-f":
                    intent.setFlags(Integer.decode(args.get(++i)));
                    break;
                case "-e":
                case "--es":
                    intent.putExtra(args.get(++i), args.get(++i));
                    break;
                case "--ei":
                    intent.putExtra(args.get(++i), Integer.parseInt(args.get(++i)));
                    break;
                case "--el":
                    intent.putExtra(args.get(++i), Long.parseLong(args.get(++i)));
                    break;
                case "--ez":
                    intent.putExtra(args.get(++i), Boolean.parseBoolean(args.get(++i)));
                    break;
                case "--ef":
                    intent.putExtra(args.get(++i), Float.parseFloat(args.get(++i)));
                    break;
                case "--user":
                    i++;
                    break;
                case "--receiver-foreground":
                    intent.addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                    break;
                case "-W":
                case "-S":
                    break;
                default:
                    if (option.startsWith("-")) {
                        fail("Error: Unknown option: " + option);
                    }
                    // As in am, the first argument that is not an option is the intent's URI and ends the options.
                    intent.setData(Uri.parse(option));
                    return intent;
            }
        }
        return intent;
    }

    static void pm(List<String> args) throws IOException {
        String command = args.isEmpty() ? "" : args.remove(0);
        PackageManager packages = context().getPackageManager();
        switch (command) {
            case "list": {
                String what = args.isEmpty() ? "" : args.get(0);
                if (what.equals("packages")) {
                    for (PackageInfo info : packages.getInstalledPackages(0)) {
                        System.out.println("package:" + info.packageName);
                    }
                } else if (what.equals("users")) {
                    System.out.println("Users:");
                    System.out.println("\tUserInfo{" + android.os.UserHandle.myUserId() + ":Owner:c13} running");
                } else {
                    fail("Error: unknown list type '" + what + "'");
                }
                break;
            }
            case "path": {
                String name = args.isEmpty() ? "" : args.get(args.size() - 1);
                try {
                    ApplicationInfo info = packages.getApplicationInfo(name, 0);
                    if (info.sourceDir == null) {
                        throw new Adbd.Exit(1);
                    }
                    System.out.println("package:" + info.sourceDir);
                } catch (PackageManager.NameNotFoundException e) {
                    throw new Adbd.Exit(1);
                }
                break;
            }
            case "resolve-activity": {
                args.remove("--brief");
                ResolveInfo info = packages.resolveActivity(intent(args), 0);
                if (info == null || info.activityInfo == null) {
                    System.out.println("No activity found");
                } else {
                    System.out.println("priority=" + info.priority + " preferredOrder=" + info.preferredOrder + " match=0x" + Integer.toHexString(info.match) + " specificIndex=" + info.specificIndex + " isDefault=" + info.isDefault);
                    System.out.println(info.activityInfo.packageName + "/" + info.activityInfo.name);
                }
                break;
            }
            case "install": {
                String path = args.isEmpty() ? "" : args.get(args.size() - 1);
                File apk = new File(path);
                try (ZipFile zip = new ZipFile(apk)) {
                    if (zip.getEntry("AndroidManifest.xml") == null) {
                        fail("Failure [INSTALL_PARSE_FAILED_NOT_APK]");
                    }
                } catch (IOException e) {
                    fail("Failure [INSTALL_FAILED_INVALID_APK]");
                }
                File state = new File(Adbd.stateDir(), "packages");
                state.mkdirs();
                Files.copy(apk.toPath(), new File(state, apk.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                recordVersion(packages, packages.getPackageArchiveInfo(path, 0));
                System.out.println("Success");
                break;
            }
            default:
                fail("Error: Unknown command: " + command);
        }
    }

    // An installed package takes the new APK's version in Robolectric's package manager, where getPackageInfo reads it.
    static void recordVersion(PackageManager packages, PackageInfo archive) {
        try {
            Object shadow = Class.forName("org.robolectric.shadow.api.Shadow", true, packages.getClass().getClassLoader())
                    .getMethod("extract", Object.class).invoke(null, packages);
            PackageInfo installed = archive == null ? null
                    : (PackageInfo) shadow.getClass().getMethod("getInternalMutablePackageInfo", String.class).invoke(shadow, archive.packageName);
            if (installed != null) {
                installed.versionName = archive.versionName;
                installed.setLongVersionCode(archive.getLongVersionCode());
                installed.lastUpdateTime = System.currentTimeMillis();
            }
        } catch (ReflectiveOperationException e) {
            fail("Failure [INSTALL_FAILED_INTERNAL_ERROR: " + e + "]");
        }
    }

    // monkey -p <package> -c <category> <count>: starts the package's activity of that category.
    static void monkey(List<String> args) {
        String name = null;
        String category = Intent.CATEGORY_LAUNCHER;
        for (int i = 0; i < args.size(); i++) {
            if (args.get(i).equals("-p")) {
                name = args.get(++i);
            } else if (args.get(i).equals("-c")) {
                category = args.get(++i);
            }
        }
        Context context = context();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(name);
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
        if (name == null || found.isEmpty()) {
            fail("** No activities found to run, monkey aborted.");
        }
        ResolveInfo info = found.get(0);
        System.out.println("Events injected: 1");
        context.startActivity(intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
