/*
 * Holds one shared PrivateConstructorTagTwo, created once during class initialization.
 */
package nl.lordenia.gims;

final class PrivateConstructorTagTwoHolder
{
    public static final PrivateConstructorTagTwo INSTANCE;
    
    static {
        INSTANCE = new PrivateConstructorTagTwo((byte)0);
    }
}
