/*
 * Stand-in for the LeadBolt network's adapter, which AdFallbackManager picks only in debug mode;
 * the network's SDK is not part of this app, so it is never enabled and shows no ads.
 */
package nl.lordenia.gims;

public final class LeadBoltNetwork extends InactiveAdNetwork
{
}
