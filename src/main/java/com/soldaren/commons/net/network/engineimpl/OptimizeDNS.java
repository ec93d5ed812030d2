/*
 * Resolves host names for OkHttp by asking DnsResolver for a semicolon-separated address list and
 * keeping only its IPv4 entries. It falls back to the system resolver when that list yields
 * nothing or any step throws.
 */
package com.soldaren.commons.net.network.engineimpl;

import android.text.TextUtils;

import com.soldaren.commons.net.network.dns.DnsResolver;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Dns;

public class OptimizeDNS implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException("hostname == null");
        }

        List<InetAddress> inetAddressList = new ArrayList<>();
        try {
            String serverAddrs = DnsResolver.getInstance().getAddrByName(hostname);
            if (!TextUtils.isEmpty(serverAddrs)) {
                String[] arr = serverAddrs.split(";");
                for (String ip : arr) {
                    if (isIpv4(ip)) {
                        // getAllByName on a literal address builds the address without a network
                        // lookup.
                        inetAddressList.addAll(Arrays.asList(InetAddress.getAllByName(ip)));
                    }
                }
            }
        } catch (Exception e) {
            // A failure discards partial results, so the answer comes wholly from one source.
            inetAddressList.clear();
        }

        if (inetAddressList.size() == 0) {
            return Arrays.asList(InetAddress.getAllByName(hostname));
        }
        return inetAddressList;
    }

    public boolean isIpv4(String ipv4) {
        String ip = "\\b((25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)(\\.|$)){4}\\b";
        Pattern pattern = Pattern.compile(ip);
        return pattern.matcher(ipv4).matches();
    }
}
