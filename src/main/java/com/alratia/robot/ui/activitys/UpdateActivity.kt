package com.alratia.robot.ui.activitys

import androidx.lifecycle.Observer
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfo
import com.alratia.T100.datas.T100CrawlInfoLiveData
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private fun createCrawlerObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    observerRef: Ref.ObjectRef<Observer<T100CrawlInfo>>,
): Observer<T100CrawlInfo> {
    return Observer<T100CrawlInfo> {
        // isActive stops a second resume once the coroutine has been resumed or cancelled.
        if (triggered.element && cont.isActive) {
            T100CrawlInfoLiveData.getInstance().removeObserver(observerRef.element)
            cont.resume(true)
        }
    }
}

private fun UpdateActivity.createT1CableObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    t1Observer: Ref.ObjectRef<Observer<CableT1Info>>,
    gatorObserver: Ref.ObjectRef<Observer<CableT1Info>>,
): Observer<CableT1Info> {
    return Observer<CableT1Info> {
        if (triggered.element && cont.isActive) {
            // Whichever cable source answers first detaches both observers, so the other cannot
            // resume again.
            removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            cont.resume(true)
        }
    }
}

private fun UpdateActivity.createGatorCableObserver(
    triggered: Ref.BooleanRef,
    cont: CancellableContinuation<Boolean>,
    t1Observer: Ref.ObjectRef<Observer<CableT1Info>>,
    gatorObserver: Ref.ObjectRef<Observer<CableT1Info>>,
): Observer<CableT1Info> {
    return Observer<CableT1Info> {
        if (triggered.element && cont.isActive) {
            removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            cont.resume(true)
        }
    }
}

// Observes both cable sources, runs the trigger and resumes once a reply arrives after it.
suspend fun UpdateActivity.waitCableReplyAfterTrigger(trigger: () -> Unit): Boolean =
    withContext(Dispatchers.Main) {
        // Resumes only with true or an exception, never with false.
        suspendCancellableCoroutine<Boolean> { continuation ->
            val triggered = Ref.BooleanRef()
            // These holders let each observer remove itself and its sibling, since the observers
            // are built after the holders exist.
            val t1Observer = Ref.ObjectRef<Observer<CableT1Info>>()
            val gatorObserver = Ref.ObjectRef<Observer<CableT1Info>>()
            t1Observer.element = createT1CableObserver(triggered, continuation, t1Observer, gatorObserver)
            gatorObserver.element = createGatorCableObserver(triggered, continuation, t1Observer, gatorObserver)
            // observeForever must run on the main thread, which Dispatchers.Main provides. A
            // LiveData that already holds a value delivers it here at once, while triggered is
            // still false, so that stale value is ignored.
            T100CablelInfoLiveData.getInstance().observeForever(t1Observer.element)
            GatorCablelInfoLiveData.getInstance().observeForever(gatorObserver.element)
            // observeForever keeps observers until they are removed, so cancellation must detach
            // them.
            continuation.invokeOnCancellation {
                removeCableReplyObservers(t1Observer.element, gatorObserver.element)
            }
            try {
                trigger()
                // Set only after trigger returns, so only values dispatched after that count as
                // the reply.
                triggered.element = true
            } catch (e: Exception) {
                // A failing trigger detaches both observers before the exception reaches the
                // caller.
                removeCableReplyObservers(t1Observer.element, gatorObserver.element)
                continuation.resumeWithException(e)
            }
        }
    }

// Observes crawler info, runs the trigger and resumes once a reply arrives after it.
suspend fun waitCrawlerReplyAfterTrigger(trigger: () -> Unit): Boolean =
    withContext(Dispatchers.Main) {
        suspendCancellableCoroutine<Boolean> { continuation ->
            val triggered = Ref.BooleanRef()
            val observer = Ref.ObjectRef<Observer<T100CrawlInfo>>()
            observer.element = createCrawlerObserver(triggered, continuation, observer)
            T100CrawlInfoLiveData.getInstance().observeForever(observer.element)
            continuation.invokeOnCancellation {
                T100CrawlInfoLiveData.getInstance().removeObserver(observer.element)
            }
            try {
                trigger()
                triggered.element = true
            } catch (e: Exception) {
                T100CrawlInfoLiveData.getInstance().removeObserver(observer.element)
                continuation.resumeWithException(e)
            }
        }
    }
