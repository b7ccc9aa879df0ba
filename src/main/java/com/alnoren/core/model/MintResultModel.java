/*
 * Holds the token id and contract string of a mint result.
 */
package com.alnoren.core.model;

public class MintResultModel {
    public String tokenid;
    public String contract;
}
