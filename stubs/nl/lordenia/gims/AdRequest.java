/*
 * Stand-in for the ad SDK's request: what is to happen once an ad has been shown, or none could
 * be.
 */
package nl.lordenia.gims;

public class AdRequest
{
    void onAdFinished() {
    }
}
