/*
 * Holds a total count and a list of NftDetailModel items.
 */
package com.alnoren.core.model;

import java.util.List;

public class NftListModel {
    public int total;
    public List<NftDetailModel> list;
}
