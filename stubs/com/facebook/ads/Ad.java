// Stand-in for Facebook Audience Network (com.facebook.ads.Ad): never fills
package com.facebook.ads;

public interface Ad {
}
