/*
 * Holds the shared charset constant, UTF-8, taken from StandardCharsets.
 */
package app.config.flag;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class Internals {

    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
