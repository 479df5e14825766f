/* Stand-in for the maker's library (org.zenritec.commons): a Jackson type reference. */
package org.zenritec.commons.json;

import com.fasterxml.jackson.core.type.TypeReference;

public abstract class JsonTypeReference<T> extends TypeReference<T> {
}
