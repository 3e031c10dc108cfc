package app.update;

import java.net.URL;

// The reference to DownloadHosts.downloadHost as a function object.
public final class DownloadHostPredicate extends r0.g_2 implements q0.l_2 {
    public static final DownloadHostPredicate INSTANCE = new DownloadHostPredicate(1, DownloadHosts.class, "downloadHost", "downloadHost(Ljava/net/URL;)Z", 1);

    @Override
    public Object d(Object obj) {
        // Input that is not a URL fails this cast.
        URL url = (URL) obj;
        // Reading the field makes sure DownloadHosts is initialized.
        d0.d_2 lazyValue = DownloadHosts.lazyValue;
        // Only plain https on the default port, without user info, to the release hosts.
        return r0.h_2.a(url.getProtocol(), "https") && url.getPort() == -1 && url.getUserInfo() == null
                && e0.f0_2.g(new String[]{"github.com", "release-assets.githubusercontent.com",
                "objects.githubusercontent.com", "github-releases.githubusercontent.com"}).contains(url.getHost());
    }

    public DownloadHostPredicate(int arity, Class<?> owner, String name, String sig, int flags) {
        super(arity, owner, name, sig, flags);
    }
}
