package com.android.volley.toolbox;

/**
 * Loads and caches images from remote URLs. SKELETON (network layer).
 */
public class ImageLoader {
}
