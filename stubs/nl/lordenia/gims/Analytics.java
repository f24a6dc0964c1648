/*
 * Stand-in for the analytics SDK, which is not part of this app: nothing is collected or sent.
 */
package nl.lordenia.gims;

public final class Analytics
{
    private Analytics() {
    }

    static void init() {
    }
}
