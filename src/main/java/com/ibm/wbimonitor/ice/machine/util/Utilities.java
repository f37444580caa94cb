package com.ibm.wbimonitor.ice.machine.util;

import com.ibm.wbimonitor.ice.machine.DeploymentException;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Helpers for names used in Ice program segments.
 */
public class Utilities
{
    // The characters that may start an XML name, less the colon (XML 1.0, fifth edition).
    private static final String NAME_START_CHARS = "A-Z_a-z\\xC0-\\xD6\\xD8-\\xF6\\xF8-\\u02FF"
        + "\\u0370-\\u037D\\u037F-\\u1FFF\\u200C\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF"
        + "\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD\\x{10000}-\\x{EFFFF}";

    private static final Pattern NCNAME = Pattern.compile("[" + NAME_START_CHARS + "]["
        + NAME_START_CHARS + "\\-.0-9\\xB7\\u0300-\\u036F\\u203F\\u2040]*");

    /**
     * Splits a prefixed name at its first colon.
     * @return The prefix, "" where there is no colon, and the local part.
     */
    public static String[] getPrefixAndLocalPart(String name)
    {
        int colon = name.indexOf(':');
        if (colon < 0)
        {
            return new String[] {"", name};
        }
        return new String[] {name.substring(0, colon), name.substring(colon + 1)};
    }

    /**
     * Tells whether the text is an XML name without a colon.
     */
    public static boolean isNCName(String name)
    {
        return NCNAME.matcher(name).matches();
    }

    /**
     * Returns the constant of the enumeration whose name is the given word.
     * @throws DeploymentException If no constant has that name; the message names the word.
     */
    public static <E extends Enum<E>> E getEnumConstant(Class<E> type, String word)
        throws DeploymentException
    {
        for (E constant : type.getEnumConstants())
        {
            if (constant.name().equals(word))
            {
                return constant;
            }
        }
        throw new DeploymentException("Invalid option '" + word + "'; expected one of " +
            Arrays.toString(type.getEnumConstants()));
    }
}
