/*
 * Upload reply: an ok flag and a nested value holding the cid.
 */
package com.alnoren.core.model;

public class NftStorageUploadResultModel {
    public boolean ok;
    public Value value;

    public static class Value {
        public String cid;
    }
}
