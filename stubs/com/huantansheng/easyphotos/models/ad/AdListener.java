// Stand-in for EasyPhotos' AdListener (not served): the picker shows no ads, so nothing is called on it.
package com.huantansheng.easyphotos.models.ad;

public interface AdListener {
}
