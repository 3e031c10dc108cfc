// Stands in for the zrok program the app bundles as lib/<abi>/libzrok.so, with the zrok service behind it (neither
// to be had): stubs/lib/libzrok.so runs this. The service's state is <ADBD_STATE_DIR>/zrok: "invite" makes an account
// and prints its token; "enable <token>" makes an environment for the account in $HOME/.zrok (at most two per
// account); "reserve public <target> --unique-name <name>" reserves a share name, which must be free; "share reserved
// <name> --headless" runs the share until the app that started it ends: the edge (http://127.0.0.7/) carries it to the
// dashboard. "disable" drops the environment. Failures print what zrok prints and exit 1.
package stubs.tunnel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;

public final class Zrok {
    static final String EDGE = "127.0.0.7";

    public static void main(String[] args) throws Exception {
        File service = Edge.state("zrok");
        File accounts = new File(service, "accounts");
        File names = new File(service, "names");
        accounts.mkdirs();
        names.mkdirs();
        File environment = new File(System.getenv("HOME") != null ? System.getenv("HOME") : System.getProperty("user.home"), ".zrok/environment");
        String command = args.length == 0 ? "" : args[0];
        switch (command) {
            case "invite": {
                byte[] bytes = new byte[9];
                new SecureRandom().nextBytes(bytes);
                String token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
                Files.write(new File(accounts, token).toPath(), new byte[0]);
                System.out.println(token);
                return;
            }
            case "enable": {
                String token = args.length > 1 ? args[1] : "";
                File account = new File(accounts, token);
                if (token.isEmpty() || token.contains("/") || !account.isFile()) {
                    fail("[ERROR]: unable to enable environment (error: [POST /enable][401] enableUnauthorized)");
                }
                List<String> environments = Files.readAllLines(account.toPath(), StandardCharsets.UTF_8);
                if (environments.size() >= 2) {
                    fail("[ERROR]: unable to enable environment (error: environment limit reached for account)");
                }
                String id = Long.toHexString(new SecureRandom().nextLong());
                Files.write(account.toPath(), (id + "\n").getBytes(StandardCharsets.UTF_8), java.nio.file.StandardOpenOption.APPEND);
                environment.getParentFile().mkdirs();
                Files.write(environment.toPath(), (token + "\n" + id + "\n").getBytes(StandardCharsets.UTF_8));
                System.out.println("the zrok environment was successfully enabled...");
                return;
            }
            case "disable": {
                if (environment.isFile()) {
                    List<String> env = Files.readAllLines(environment.toPath(), StandardCharsets.UTF_8);
                    File account = new File(accounts, env.get(0));
                    if (account.isFile()) {
                        List<String> left = Files.readAllLines(account.toPath(), StandardCharsets.UTF_8);
                        left.remove(env.get(1));
                        Files.write(account.toPath(), left);
                    }
                    environment.delete();
                }
                System.out.println("zrok environment disabled");
                return;
            }
            case "reserve": {
                String account = accountOf(environment, accounts);
                String name = args.length > 4 && args[3].equals("--unique-name") ? args[4] : "";
                if (!name.matches("[a-z0-9]{4,32}")) {
                    fail("[ERROR]: unable to reserve share (error: invalid unique name '" + name + "')");
                }
                File reserved = new File(names, name);
                if (reserved.isFile()) {
                    fail("[ERROR]: unable to reserve share (error: [POST /share][409] shareConflict: share '" + name + "' already exists)");
                }
                Files.write(reserved.toPath(), (account + "\n" + args[2] + "\n").getBytes(StandardCharsets.UTF_8));
                System.out.println("your reserved share token is '" + name + "'");
                return;
            }
            case "share": {
                String account = accountOf(environment, accounts);
                String name = args.length > 2 && args[1].equals("reserved") ? args[2] : "";
                File reserved = new File(names, name);
                if (name.isEmpty() || !reserved.isFile() || !Files.readAllLines(reserved.toPath(), StandardCharsets.UTF_8).get(0).equals(account)) {
                    fail("[ERROR]: unable to get share details (error: [GET /detail/share/{shareToken}][404] getShareDetailNotFound)");
                }
                Edge.followParent();
                try {
                    Edge.listen(EDGE, problem -> System.out.println("[ERROR]: " + problem));
                } catch (IOException e) {
                    fail("[ERROR]: listen tcp " + EDGE + ":80: bind: address already in use");
                }
                System.out.println("access your zrok share at the following endpoints:\n https://" + name + ".share.zrok.io");
                System.out.flush();
                Thread.currentThread().join();
                return;
            }
            default:
                fail("Usage: zrok invite | enable <token> | disable | reserve public <target> --unique-name <name> | share reserved <name> --headless");
        }
    }

    /** The account of this environment; an environment the service no longer knows fails like zrok. */
    private static String accountOf(File environment, File accounts) throws IOException {
        if (!environment.isFile()) {
            fail("[ERROR]: unable to load environment; did you 'zrok enable'?");
        }
        List<String> env = Files.readAllLines(environment.toPath(), StandardCharsets.UTF_8);
        File account = new File(accounts, env.get(0));
        if (!account.isFile() || !Files.readAllLines(account.toPath(), StandardCharsets.UTF_8).contains(env.get(1))) {
            fail("[ERROR]: unable to load environment (error: [401] unauthorized)");
        }
        return env.get(0);
    }

    private static void fail(String message) {
        System.out.println(message);
        System.out.flush();
        System.exit(1);
    }
}
