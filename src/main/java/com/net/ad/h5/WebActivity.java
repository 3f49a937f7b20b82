package com.net.ad.h5;

import ads.core.WebActivity2;

/**
 * Adds no behaviour to WebActivity2.
 */
public class WebActivity extends WebActivity2 {
}
