/*
 * Resolves a host to its IPv4 addresses through the system resolver, using one shared instance
 * that holds no state.
 */
package com.soldaren.commons.net.network.dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class DnsResolver {

    private static final DnsResolver INSTANCE = new DnsResolver();

    private DnsResolver() {
    }

    public static DnsResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The host's IPv4 addresses joined with ";", e.g. "10.0.0.1;10.0.0.2"; empty when the host
     * does not resolve or has none.
     */
    public String getAddrByName(String host) {
        StringBuilder builder = new StringBuilder();
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                // IPv6 addresses are skipped, so a host that has only IPv6 addresses gives "".
                if (address instanceof Inet4Address) {
                    // The separator goes only between entries, so there is no leading ";".
                    if (builder.length() > 0) {
                        builder.append(';');
                    }
                    builder.append(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // Any failure gives "", never a partial list.
            return "";
        }
        return builder.toString();
    }
}
