package com.privezo.ticket.util;

import a.Unit;
import a.d.a.Function0;
import a.d.b.Intrinsics;

public final class Once {

    private boolean ran;

    /**
     * ran is set even if block throws, so a failed block is never retried; there is no
     * synchronization, so concurrent callers may both run it.
     */
    public final void run(Function0<Unit> block) {
        Intrinsics.b(block, "block");
        if(!this.ran) {
            block.invoke();
        }
        this.ran = true;
    }
}
