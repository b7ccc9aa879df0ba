/*
 * Nested plain holders: each owned entry carries a contract with its address and an id with its
 * tokenId, all read as public fields.
 */
package com.alnoren.core.model.alchemy;

import java.util.List;

/**
 * The owner's tokens as the getNFTs query returns them.
 */
public class GetNftsModel {
    public List<OwnedNftsModel> ownedNfts;

    public static class OwnedNftsModel {
        public ContractModel contract;
        public IdModel id;

        public static class ContractModel {
            public String address;
        }

        public static class IdModel {
            public String tokenId;
        }
    }
}
