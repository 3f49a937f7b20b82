package com.net.ad.h5;

import ads.core.BaseWebActivity;

/**
 * Adds no behaviour to BaseWebActivity.
 */
public class WebActivity extends BaseWebActivity {
}
