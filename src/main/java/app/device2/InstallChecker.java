// Tells whether a package is already installed: the launch guard's installation record when there is a server,
// else the package's folder.
package app.device2;

public final class InstallChecker {
    public final String packageName;
    public final SurveillanceServer server;
    public final PackagePaths files;

    public InstallChecker(String packageName, SurveillanceServer server, PackagePaths files) {
        this.packageName = packageName;
        this.server = server;
        this.files = files;
    }
}
