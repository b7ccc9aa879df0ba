/*
 * Holds name, description and an image link built from a cid.
 */
package com.alnoren.core.model;

/**
 * The token metadata uploaded to IPFS; Gson writes the fields as the metadata JSON, with the image
 * as an ipfs:// link to its content id.
 */
public class IpfsMetadata {
    public String name;
    public String description;
    public String image;

    public IpfsMetadata(String name, String description, String imageCid) {
        this.name = name;
        this.description = description;
        this.image = "ipfs://" + imageCid;
    }
}
