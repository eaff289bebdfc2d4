// Stand-in for Google Play services' WebImage (see README.md).
package com.google.android.gms.common.images

import android.net.Uri

class WebImage(val url: Uri)
