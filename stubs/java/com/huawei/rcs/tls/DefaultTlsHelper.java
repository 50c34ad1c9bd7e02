package com.huawei.rcs.tls;

/**
 * Stand-in for the Huawei RCS SDK's default TLS helper; TLS for SIP runs in the SDK's native core,
 * which can't be had here.
 */
public class DefaultTlsHelper {
}
