// Stand-in for the data-binding runtime's DataBindingComponent (generated per app by the
// data-binding compiler, which isn't run here). The app's binding adapters are all static, so it
// declares nothing.
package android.databinding;

public interface DataBindingComponent {
}
