/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): URL schemes. */
package org.zenritec.sdk.toolkit.util;

public enum ProtocolScheme {

    HTTP;

    public String schemePrefix() {
        return name().toLowerCase() + "://";
    }
}
