package com.sollelor.juniorcollege.data.repository

import java.net.InetAddress
import java.net.UnknownHostException

import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * DNS resolution that tries the system resolver first and falls back to DNS-over-HTTPS via
 * Cloudflare. The DoH client is bootstrapped with fixed addresses (1.1.1.1, 1.0.0.1), so resolving
 * the DoH endpoint itself does not depend on the system resolver.
 */
internal class ResilientDns : Dns {
    /**
     * Built on first use only, so while the system resolver succeeds no DoH client is created.
     */
    private val doh: Dns by lazy {
        DnsOverHttps.Builder()
            .client(OkHttpClient.Builder().build())
            .url("https://cloudflare-dns.com/dns-query".toHttpUrl())
            .bootstrapDnsHosts(InetAddress.getByName("1.1.1.1"), InetAddress.getByName("1.0.0.1"))
            .build()
    }

    /**
     * Only UnknownHostException leads to a retry through DoH; any other exception propagates
     * unchanged.
     */
    override fun lookup(hostname: String): List<InetAddress> {
        try {
            val system = Dns.SYSTEM.lookup(hostname)
            // An empty system answer also goes to DoH instead of returning no addresses.
            if (system.isNotEmpty()) return system
            return doh.lookup(hostname)
        } catch (e: UnknownHostException) {
            // retry through DoH; if that fails too, report the original resolution error
            return runCatching { doh.lookup(hostname) }.getOrElse { throw e }
        }
    }
}
