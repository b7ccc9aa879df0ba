/*
 * Names the two upload backends, NFT storage and Infura.
 */
package nft.client;

public enum UploadProvider {
    NFT_STORAGE,
    INFURA
}
