// Stand-in for Anko's bg { }: runs the block on a background thread and hands back its pending result.
package org.jetbrains.anko.coroutines.experimental

import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val pool = Executors.newCachedThreadPool { r -> Thread(r, "anko-bg").apply { isDaemon = true } }

/**
 * Returns a Future here; Anko's bg returns a Deferred.
 */
fun <T> bg(block: () -> T): Future<T> = pool.submit(Callable { block() })
