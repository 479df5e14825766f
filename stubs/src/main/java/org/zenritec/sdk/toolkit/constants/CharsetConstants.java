/* Stand-in for the maker's library (org.zenritec.sdk.toolkit): charset constants. */
package org.zenritec.sdk.toolkit.constants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public interface CharsetConstants {

    Charset UTF_8 = StandardCharsets.UTF_8;

    String UTF_8_NAME = UTF_8.name();
}
