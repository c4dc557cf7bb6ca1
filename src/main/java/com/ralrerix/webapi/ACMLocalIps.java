/*
 * Answers whether a host string or address belongs to this machine, and classifies strings as
 * IPv4, IPv6 or neither. The machine's addresses are collected once when the class loads, from
 * every interface that is up, so interface changes after that are not seen. Other helpers strip
 * the domain part from host names and turn host names into IP strings.
 */
package com.ralrerix.webapi;

import com.ralrerix.utils.StringUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Maintains list of local addresses on this machine.
 */
public class ACMLocalIps
{
    /**
     * Keyed by the textual host address, so lookups must use the same text form produced by
     * getHostAddress.
     */
    private static HashMap<String, InetAddress> sAllLocalAddresses = enumerateAllLocalAddresses();

    private static HashMap<String, InetAddress> enumerateAllLocalAddresses()
    {
        HashMap<String, InetAddress> result = new HashMap<>();

        try
        {
            for (Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces(); ifaces.hasMoreElements(); )
            {
                NetworkInterface iface = ifaces.nextElement();
                if ((iface != null) && (iface.isUp()))
                {
                    for (Enumeration<InetAddress> addrs = iface.getInetAddresses(); addrs.hasMoreElements(); )
                    {
                        InetAddress addr = addrs.nextElement();
                        // Duplicate address text across interfaces collapses to one entry.
                        result.put(addr.getHostAddress(), addr);
                            }
                        }
                    }
        }
        catch (SocketException ex)
        { // Keep whatever addresses were collected so far
        }
        return result;
    }

    public static boolean isLocalhostByNameOrIP(String host)
    {
        return ("127.0.0.1".equals(host) || "localhost".equalsIgnoreCase(host));
    }

    /**
     * Returns three answers: true, false, or empty when the input is not an IP literal or cannot
     * be parsed. Host names other than localhost always give empty.
     */
    public static Optional<Boolean> isLocalIp(String hostAddress)
    {
        if (isLocalhostByNameOrIP(hostAddress))
        {
            return Optional.of(true);
        }

        final IP_FORMAT ipFormat = checkIPAddressFormat(hostAddress);

        if (ipFormat == IP_FORMAT.NOT_AN_IP)
        {
            return Optional.empty();
        }

        try {
            // By the time this line runs, the input is already a checked IP literal, so getByName
            // parses it without a name lookup.
            return StringUtils.isEmpty(hostAddress) ? Optional.of(false) : Optional.of(isLocalIp(InetAddress.getByName(hostAddress)));
        }
        catch (UnknownHostException ex)
        {
            return Optional.empty();
        }
    }


    private static final String IPV_4_PATTERN_STRING = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
    private static final Pattern IPV_4_PATTERN = Pattern.compile(IPV_4_PATTERN_STRING, Pattern.CASE_INSENSITIVE);

    /**
     * Only the full eight-group form matches. Compressed forms such as ::1 are reported as
     * NOT_AN_IP.
     */
    private static final String IPV_6_PATTERN_STRING = "([0-9a-f]{1,4}:){7}([0-9a-f]){1,4}";
    private static final Pattern IPV_6_PATTERN = Pattern.compile(IPV_6_PATTERN_STRING, Pattern.CASE_INSENSITIVE);


    public enum IP_FORMAT
    {
        IPV4, IPV6, NOT_AN_IP
    }

    public static IP_FORMAT checkIPAddressFormat(String address)
    {
        if (StringUtils.isEmpty(address))
        {
            return IP_FORMAT.NOT_AN_IP;
        }

        boolean valid = false;
        if (address.split("\\.").length == 4)
        {
            valid = IPV_4_PATTERN.matcher(address).matches();
            if (valid)
            {
                return IP_FORMAT.IPV4;
            }
        }
        else if (address.contains(":"))
        {
            valid = IPV_6_PATTERN.matcher(address).matches();
            if (valid)
            {
                return IP_FORMAT.IPV6;
            }
        }

        return IP_FORMAT.NOT_AN_IP;
    }



    /**
     * Whether address is an address of this machine.
     * @param addrlocal Machine to be checked.
     * @return True if address is one of the addresses of this machine.
     */
    public static boolean isLocalIp(InetAddress addrlocal)
    {
            // Matches only addresses found on an up interface when the class loaded.
            return sAllLocalAddresses.get(addrlocal.getHostAddress()) != null;
    }

    private static String stripFQ(String hostname)
    {
        final String[] hostNames = hostname.split("\\.");
        // Keeps only the part before the first dot. For example, a.b.c becomes a.
        return hostNames[0];
    }

    /**
     * null is returned unchanged, and IP strings are kept whole. A present maybeKnownToBeIp
     * overrides the format check.
     */
    static String stripFQ(String hostname, Optional<Boolean> maybeKnownToBeIp)
    {
        if (hostname == null)
        {
            return hostname;
        }
        return (isIpAddress(hostname, maybeKnownToBeIp)) ? hostname : stripFQ(hostname);
    }

    private static boolean isIpAddress(String hostname, Optional<Boolean> maybeKnownToBeIp)
    {
        if (maybeKnownToBeIp.isPresent())
        {
            return maybeKnownToBeIp.get();
        }
        else
        {
            return ACMLocalIps.checkIPAddressFormat(hostname) != IP_FORMAT.NOT_AN_IP;
        }
    }

    // Resolves the host to an IP address through CDSSXMLAdmin for IP aware clients;
    // otherwise only a host that already is a non-localhost IP is returned.
    static Optional<String> resolveIpAddress(String hostname, boolean isIpAwareClient)
    {
        if (isIpAwareClient)
        {
            try
            {
                final String dnsResolvedIp = CDSSXMLAdmin.getHostAddr(hostname, isIpAwareClient);
                if (!StringUtils.isEmpty(dnsResolvedIp))
                {
                    return Optional.of(dnsResolvedIp);
                }
            }
            catch (MSTRWebAPIException ignored)
            {
                // fall through to the simple IP check
            }
        }

        // fall back to a simple IP check
        return (ACMLocalIps.checkIPAddressFormat(hostname) != IP_FORMAT.NOT_AN_IP && !isLocalhostByNameOrIP(hostname)) ? Optional.of(hostname) : Optional.empty();
    }
}
