/*
 * Wraps a keyboard app's bound control service so callers get a KeyboardGatewayResult instead of
 * exceptions. readSnapshot and apply both go through callService. callService checks the package
 * is installed, binds on the IO dispatcher within a timeout, rejects apiVersion below 1, runs the
 * block, maps failures to result cases and unbinds in finally. bindControlService turns the
 * asynchronous ServiceConnection callbacks into one suspending call. Its ServiceBinding shares an
 * atomic flag so unbindService runs at most once.
 */
package com.alratia.robot.keyboard

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.IBinder
import com.velnenor.api.control.IKeyboardControlService
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class VelneNorClient(context: Context) : KeyboardControlGateway {
  private val appContext = context.applicationContext

  /**
   * Only NameNotFoundException maps to false; any other exception from the package manager
   * propagates to the caller.
   */
  override fun isInstalled(): Boolean = try {
    appContext.packageManager.getPackageInfo("com.menny.android.velnenor", 0)
    true
  } catch (error: PackageManager.NameNotFoundException) {
    false
  }

  /**
   * Layouts with a null or blank id are dropped, and a blank display name falls back to the id, so
   * id "x" with displayName "" yields displayName "x". Enabled ids lose nulls and duplicates, and
   * a blank preferred id becomes null.
   */
  override suspend fun readSnapshot(): KeyboardGatewayResult<KeyboardRemoteSnapshot> = callService { service ->
    KeyboardRemoteSnapshot(
      availableLayouts = service.getAvailableLayouts().orEmpty()
        .mapNotNull { info ->
          val id = info?.id.orEmpty()
          if (id.isBlank()) null else KeyboardLayout(
            id = id,
            displayName = info?.displayName.orEmpty().ifBlank { id },
            locale = info?.locale.orEmpty(),
          )
        },
      enabledLayoutIds = service.getEnabledLayoutIds().orEmpty().filterNotNull().distinct(),
      preferredLayoutId = service.getPreferredLayout()?.takeIf { it.isNotBlank() },
    )
  }

  /**
   * Enabled layouts are applied before the preferred layout. A null or unsuccessful result throws
   * RemoteRejectedException, which callService maps to Rejected, so a failed first call skips
   * setPreferredLayout.
   */
  override suspend fun apply(plan: KeyboardApplyPlan): KeyboardGatewayResult<Unit> = callService { service ->
    val enableResult = service.applyEnabledLayouts(plan.enabledLayoutIds)
    if (enableResult == null || !enableResult.isSuccess) {
      throw RemoteRejectedException(enableResult?.message)
    }

    val preferredResult = service.setPreferredLayout(plan.preferredLayoutId)
    if (preferredResult == null || !preferredResult.isSuccess) {
      throw RemoteRejectedException(preferredResult?.message)
    }
  }

  private suspend fun <T> callService(block: (IKeyboardControlService) -> T): KeyboardGatewayResult<T> {
    if (!isInstalled()) return KeyboardGatewayResult.NotInstalled

    return withContext(Dispatchers.IO) {
      var binding: ServiceBinding? = null
      try {
        // After 4000 ms withTimeout cancels the bind and the catch below yields
        // Unavailable("bind_timeout"). binding stays null here, so the unbind comes from the
        // cancellation handler in bindControlService.
        binding = withTimeout(BIND_TIMEOUT_MILLIS) { bindControlService() }
        val service = binding.service ?: throw ServiceUnavailableException()
        val apiVersion = service.apiVersion
        // No block runs for an apiVersion of 0 or less.
        if (apiVersion < 1) {
          KeyboardGatewayResult.Incompatible(apiVersion)
        } else {
          KeyboardGatewayResult.Success(block(service))
        }
      } catch (error: SecurityException) {
        KeyboardGatewayResult.Unauthorized
      } catch (error: RemoteRejectedException) {
        KeyboardGatewayResult.Rejected(error.message)
      } catch (error: TimeoutCancellationException) {
        KeyboardGatewayResult.Unavailable("bind_timeout")
      } catch (error: Exception) {
        KeyboardGatewayResult.Unavailable(error.message)
      } finally {
        binding?.unbind()
      }
    }
  }

  private suspend fun bindControlService(): ServiceBinding = suspendCancellableCoroutine { continuation ->
    lateinit var binding: ServiceBinding
    val connection = object : ServiceConnection {
      override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        val remote = IKeyboardControlService.Stub.asInterface(binder)
        // A connection arriving after cancellation or timeout is unbound at once. copy keeps the
        // same AtomicBoolean instance, so unbinding either object clears the one shared flag.
        if (continuation.isActive) {
          continuation.resume(binding.copy(service = remote))
        } else {
          binding.unbind()
        }
      }

      override fun onServiceDisconnected(name: ComponentName) {
        if (continuation.isActive) continuation.resumeWithException(ServiceUnavailableException())
      }

      override fun onBindingDied(name: ComponentName) {
        if (continuation.isActive) continuation.resumeWithException(ServiceUnavailableException())
      }
    }
    binding = ServiceBinding(appContext, connection)
    val intent = Intent().setComponent(
      ComponentName("com.menny.android.velnenor", "com.velnenor.control.KeyboardControlService"),
    )

    try {
      val bound = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)
      // Even a failed bind is unbound, ignoring errors, before the caller gets
      // ServiceUnavailableException.
      if (!bound) {
        runCatching { appContext.unbindService(connection) }
        continuation.resumeWithException(ServiceUnavailableException())
      } else {
        // The flag is set only after bindService returns true, so an earlier unbind does nothing.
        binding.markBound()
      }
    } catch (error: Exception) {
      continuation.resumeWithException(error)
    }

    // Covers cancellation, including the bind timeout, through the same at-most-once flag.
    continuation.invokeOnCancellation { binding.unbind() }
  }

  private class RemoteRejectedException(message: String?) : IllegalStateException(message)

  /**
   * The service field is filled only in the copy made on connection.
   */
  private data class ServiceBinding(
    val context: Context,
    val connection: ServiceConnection,
    val service: IKeyboardControlService? = null,
    val bound: AtomicBoolean = AtomicBoolean(false),
  ) {
    fun markBound() = bound.set(true)

    // Unbinds at most once; failures from the system are ignored.
    fun unbind() {
      if (!bound.compareAndSet(true, false)) return
      runCatching { context.unbindService(connection) }
    }
  }

  private class ServiceUnavailableException : IllegalStateException()

  private companion object {
    const val BIND_TIMEOUT_MILLIS = 4_000L
  }
}
