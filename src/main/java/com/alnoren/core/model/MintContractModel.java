/*
 * Single public int field with no logic; it defaults to 0.
 */
package com.alnoren.core.model;

public class MintContractModel {
    /** Seconds to wait for a minted token to show up. */
    public int client_waiting_timeout;
}
