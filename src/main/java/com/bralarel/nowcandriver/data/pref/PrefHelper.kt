/*
 * The app's preferences helper. Its callers only build it; nothing is stored through it yet.
 */
package com.bralarel.nowcandriver.data.pref

import android.content.Context

class PrefHelper(context: Context)
