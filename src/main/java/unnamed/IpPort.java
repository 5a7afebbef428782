package unnamed;

import java.net.InetAddress;

/**
 * Immutable pair of an address and port; toString prints the address via InetAddress.toString,
 * which can include a hostname part.
 */
public class IpPort {
    public final InetAddress address;
    public final int port;

    public IpPort(final InetAddress address, final int port) {
        this.address = address;
        this.port = port;
    }

    public InetAddress getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return "IpPort{" +
                "ip=" + address +
                ", port=" + port +
                '}';
    }
}
