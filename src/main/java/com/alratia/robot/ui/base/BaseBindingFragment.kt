/*
 * Base fragment that builds its view through a binding factory supplied by the subclass and ties
 * the binding to the view lifecycle. It then walks the whole view tree and, through reflection,
 * sets the lifecycle, ViewModel-store and saved-state owners on each view, so Compose content can
 * find them. The binding is cleared in onDestroyView. The binding accessor throws outside that
 * window, while the nullable accessors return null. hideKeyboard moves focus to the root and hides
 * the keyboard for the previously focused window.
 */
package com.alratia.robot.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.savedstate.SavedStateRegistryOwner
import java.lang.reflect.Method

abstract class BaseBindingFragment<T : ViewDataBinding> : Fragment() {

	companion object {
		/**
		 * Looks up a static set(View, owner) method by class name and returns null if the class or
		 * method is missing, so that owner is simply skipped.
		 */
		private fun findViewTreeSetMethod(ownerClassName: String, ownerTypeName: String): Method? {
			return runCatching {
				Class.forName(ownerClassName).getMethod("set", View::class.java, Class.forName(ownerTypeName))
			}.getOrNull()
		}

		/**
		 * Lazy, so each reflective lookup runs at most once per process, on first use.
		 */
		private val viewTreeLifecycleOwnerSetMethod by lazy {
			findViewTreeSetMethod(
				"androidx.lifecycle.ViewTreeLifecycleOwner",
				"androidx.lifecycle.LifecycleOwner"
			)
		}

		private val viewTreeViewModelStoreOwnerSetMethod by lazy {
			findViewTreeSetMethod(
				"androidx.lifecycle.ViewTreeViewModelStoreOwner",
				"androidx.lifecycle.ViewModelStoreOwner"
			)
		}

		private val viewTreeSavedStateRegistryOwnerSetMethod by lazy {
			findViewTreeSetMethod(
				"androidx.savedstate.ViewTreeSavedStateRegistryOwner",
				"androidx.savedstate.SavedStateRegistryOwner"
			)
		}
	}

	private var _binding: T? = null

    val binding: T get() = _binding ?: throw IllegalStateException("Binding is only valid between onCreateView and onDestroyView")

    /**
     * The JvmName avoids a JVM signature clash: this getter and getBindingSafe() would otherwise
     * both compile to getBindingSafe().
     */
    @get:JvmName("bindingSafeOrNull")
    protected val bindingSafe: T? get() = _binding

    protected fun getBindingSafe(): T? = _binding

    /**
     * The factory is invoked with attachToParent false, because the returned root is handed back
     * from onCreateView for the fragment to attach.
     */
    abstract fun bindingInflate(): (inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) -> T

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        _binding = bindingInflate().invoke(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        prepareViewTree(binding.root)
        return binding.root
    }

	private fun prepareViewTree(view: View) {
		setViewTreeOwner(view, viewTreeLifecycleOwnerSetMethod, viewLifecycleOwner)
		setViewTreeOwner(view, viewTreeViewModelStoreOwnerSetMethod, this)
		// Uses the view lifecycle owner when it implements SavedStateRegistryOwner, and otherwise
		// the fragment itself.
		setViewTreeOwner(
			view,
			viewTreeSavedStateRegistryOwnerSetMethod,
			viewLifecycleOwner as? SavedStateRegistryOwner ?: this
		)
		// Disposes the composition when the view tree's lifecycle is destroyed, which is the view
		// lifecycle set just above.
		if (view is ComposeView) {
			view.setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
		}
		// The recursion reaches every descendant, so each view gets the owners set directly.
		if (view is ViewGroup) {
			for (index in 0 until view.childCount) {
				prepareViewTree(view.getChildAt(index))
			}
		}
	}

	private fun setViewTreeOwner(view: View, method: Method?, owner: Any) {
		if (method == null) return
		// Any failure from the reflective call is ignored, and that owner is left unset.
		runCatching {
			method.invoke(null, view, owner)
		}
	}

	override fun onDestroyView() {
        super.onDestroyView()
        // Once cleared, binding throws, and bindingSafe returns null.
        _binding = null
    }

    fun hideKeyboard() {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager

        val focus = activity?.currentFocus
        focus?.clearFocus()

        // The root takes focus, and the window token comes from the previously focused view, or
        // from the root if nothing was focused.
        binding.root.requestFocus()
        val windowToken = (focus ?: binding.root).windowToken

        // The token is null when the view is not attached to a window, so the hide call is
        // skipped.
        if (windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0)
        }
    }
}
