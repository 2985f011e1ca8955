// Stand-in for the house ad service's ad type (an ad service that cannot be had here).
package com.soltebex.sdk;

public interface MNGAd {
}
