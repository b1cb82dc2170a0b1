// Stand-in for androidx.databinding:databinding-runtime (not served by the registry): told before
// and after a binding runs its pending bindings; onPreBind may hold the rebind back.
package androidx.databinding;

public abstract class OnRebindCallback<T extends ViewDataBinding> {
    public boolean onPreBind(T binding) {
        return true;
    }

    public void onCanceled(T binding) {
    }

    public void onBound(T binding) {
    }
}
