// Stand-in for androidx.databinding:databinding-runtime (not served by the registry). The app
// declares no binding-adapter instances, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
