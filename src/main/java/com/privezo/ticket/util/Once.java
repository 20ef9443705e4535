/*
 * Runs a block only until one call completes it. Because ran is set only after invoke returns, a
 * block that throws is run again on the next call.
 */
package com.privezo.ticket.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class Once {

    private boolean ran;

    public final void run(Function0<Unit> block) {
        Intrinsics.checkNotNullParameter(block, "block");
        if(!this.ran) {
            block.invoke();
        }
        this.ran = true;
    }
}
