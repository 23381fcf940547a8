package com.jaltazo.yofotovr.sharesdk;

import android.app.Activity;

/**
 * Screen for following platforms; SharePlatAdapter keeps only the weibos for it.
 */
public class ConcernActivity extends Activity {
}
