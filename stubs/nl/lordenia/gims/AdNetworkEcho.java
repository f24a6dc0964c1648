/*
 * Stand-in for one ad network's adapter; the network's SDK is not part of this app, so it is never enabled and
 * shows no ads.
 */
package nl.lordenia.gims;

public final class AdNetworkEcho extends InactiveAdNetwork
{
}
