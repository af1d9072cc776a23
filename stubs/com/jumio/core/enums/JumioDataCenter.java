// Stand-in for Jumio Netverify's JumioDataCenter: the data centre the SDK is created for.
package com.jumio.core.enums;

public enum JumioDataCenter {
    US,
    EU
}
