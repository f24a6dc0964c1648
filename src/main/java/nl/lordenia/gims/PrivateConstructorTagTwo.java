/*
 * Instances come only through the package-private byte constructor, which ignores its argument.
 */
package nl.lordenia.gims;

public final class PrivateConstructorTagTwo
{
    private PrivateConstructorTagTwo() {
    }
    
    PrivateConstructorTagTwo(final byte marker) {
        this();
    }
}
