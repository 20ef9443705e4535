// Stand-in for Anko's Context.telephonyManager system-service property.
package org.jetbrains.anko

import android.content.Context
import android.telephony.TelephonyManager

val Context.telephonyManager: TelephonyManager
    get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
