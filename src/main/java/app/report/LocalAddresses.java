package app.report;

import app.strike2.NetUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

/**
 * Lists the IPv4 private addresses of interfaces that are up and not loopback.
 */
public final class LocalAddresses extends r0.g_2 implements app.call.Supplier {
    public static final LocalAddresses finder = new LocalAddresses(0, NetUtils.class, "localAddresses", "localAddresses()Ljava/util/List;", 1);

    public LocalAddresses(int n2, Class clazz, String string, String string2, int n3) {
        super(n2, clazz, string, string2, n3);
    }

    @Override
    public final Object get() {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces returns null when the device has no interfaces. That case gets
            // the same result as a failure.
            if (networkInterfaces != null) {
                ArrayList interfaces = Collections.list(networkInterfaces);
                r0.h_2.d(interfaces, "list(...)");
                ArrayList activeInterfaces = new ArrayList<>();
                int interfaceCount = interfaces.size();
                int interfaceIndex = 0;
                while (interfaceIndex < interfaceCount) {
                    Object item = interfaces.get(interfaceIndex);
                    interfaceIndex++;
                    NetworkInterface networkInterface = (NetworkInterface) item;
                    // isUp can throw SocketException. That abandons the whole scan and returns the
                    // fallback, not a partial list.
                    if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                        activeInterfaces.add(item);
                    }
                }
                ArrayList addresses = new ArrayList<>();
                int activeCount = activeInterfaces.size();
                int activeIndex = 0;
                while (activeIndex < activeCount) {
                    Object item = activeInterfaces.get(activeIndex);
                    activeIndex++;
                    ArrayList interfaceAddresses = Collections.list(((NetworkInterface) item).getInetAddresses());
                    r0.h_2.d(interfaceAddresses, "list(...)");
                    e0.t_2.E(addresses, interfaceAddresses);
                }
                ArrayList siteLocal = new ArrayList<>();
                int addressCount = addresses.size();
                int addressIndex = 0;
                while (addressIndex < addressCount) {
                    Object item = addresses.get(addressIndex);
                    addressIndex++;
                    InetAddress address = (InetAddress) item;
                    if (address instanceof Inet4Address && ((Inet4Address) address).isSiteLocalAddress()
                            && !((Inet4Address) address).isLinkLocalAddress()) {
                        siteLocal.add(item);
                    }
                }
                ArrayList hostAddresses = new ArrayList<>();
                int siteLocalCount = siteLocal.size();
                int siteLocalIndex = 0;
                while (siteLocalIndex < siteLocalCount) {
                    Object item = siteLocal.get(siteLocalIndex);
                    siteLocalIndex++;
                    String hostAddress = ((InetAddress) item).getHostAddress();
                    if (hostAddress != null) {
                        hostAddresses.add(hostAddress);
                    }
                }
                return e0.m_2.e0(e0.m_2.L(hostAddresses));
            }
        } catch (SocketException socketException) {
            // falls through to the empty list
        }
        // Reached on SocketException or when there are no interfaces.
        return e0.v_2.b_3;
    }
}
