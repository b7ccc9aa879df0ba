/*
 * Holds a single public String field, Hash, with no logic.
 */
package com.alnoren.core.model;

/**
 * The IPFS add reply; Hash is the content id.
 */
public class InfuraAddModel {
    public String Hash;
}
