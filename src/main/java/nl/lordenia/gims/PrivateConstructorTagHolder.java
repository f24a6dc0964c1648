/*
 * Holds one shared PrivateConstructorTag, created once during class initialization.
 */
package nl.lordenia.gims;

final class PrivateConstructorTagHolder
{
    public static final PrivateConstructorTag INSTANCE;
    
    static {
        INSTANCE = new PrivateConstructorTag((byte)0);
    }
}
