/*
 * Instances come only through the package-private byte constructor, which ignores its argument.
 */
package nl.lordenia.gims;

public final class PrivateConstructorTag
{
    private PrivateConstructorTag() {
    }
    
    PrivateConstructorTag(final byte marker) {
        this();
    }
}
