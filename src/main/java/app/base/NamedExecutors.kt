// Single-thread executors whose thread carries the given name, as the home screen makes them.
package app.base

import app.ui.NamedThreadFactory
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

fun newNamedExecutor(name: String): ExecutorService = Executors.newSingleThreadExecutor(NamedThreadFactory(name))
