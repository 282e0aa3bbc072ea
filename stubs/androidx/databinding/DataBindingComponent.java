// Stand-in for androidx.databinding (databinding-runtime), which no registry here serves: the component
// interface the generated binding constructors take. All binding adapters of this app are static.
package androidx.databinding;

public interface DataBindingComponent {
}
