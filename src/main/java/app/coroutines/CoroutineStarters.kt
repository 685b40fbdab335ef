@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.RECOVER_STACK_TRACES
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.recoverStackTrace
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

/**
 * Starts the coroutine in the current thread, with the thread context of the
 * completion set while it runs until its first suspension.
 */
@Suppress("UNCHECKED_CAST")
internal fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // Every result below goes to the probed completion, so the probe observes it.
    val actualCompletion = probeCoroutineCreated(completion)
    val value = try {
        val context = completion.context
        // The completion's thread context applies only until the first suspension or return. The
        // finally block restores it even when the block throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // On suspension the coroutine resumes its completion itself later, so only an immediate value
    // is delivered here.
    if (value !== COROUTINE_SUSPENDED) {
        actualCompletion.resumeWith(Result.success(value as T))
    }
}

/**
 * Runs the block in the current thread and returns its unboxed result,
 * or [COROUTINE_SUSPENDED] when the scope has not completed yet.
 */
// T: Generic return type
// R: Generic receiver type
internal fun <T, R> ScopeCoroutine<T>.startUndispatchedOrReturn(receiver: R, block: suspend R.() -> T): Any? {
    // The scope is attached to its parent job before the block runs.
    initParentJob()
    // Exceptions thrown by the block become the completed-exceptionally state.
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    // The block suspended, so the scope has no result yet.
    if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED

    // This moves the scope to completing. It returns COMPLETING_WAITING_CHILDREN while any child
    // is still active.
    val state = makeCompletingOnce(result)
    return when {
        // The scope is still waiting for its children
        state === COMPLETING_WAITING_CHILDREN -> {
            COROUTINE_SUSPENDED
        }
        state is CompletedExceptionally -> {
            state.cause.let {
                // Stack recovery applies only when uCont is a stack frame.
                if (RECOVER_STACK_TRACES && (uCont is CoroutineStackFrame)) {
                    throw recoverStackTrace(it, uCont)
                } else {
                    throw it
                }
            }
        }
        else -> state.unboxState()
    }
}
