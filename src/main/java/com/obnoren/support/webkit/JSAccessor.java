package com.obnoren.support.webkit;

/***
 * Holds the format of a JavaScript call with a function name and a single string argument.
 */
public interface JSAccessor {
    /**
     * Argument 1 is the function name, and argument 2 is placed inside single quotes.
     */
    public static final String JAVASCRIPT_FORMAT = "javascript:%1$s('%2$s')";
}
