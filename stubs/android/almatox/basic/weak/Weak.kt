// Stand-in for the maker's own library class almatox.basic.weak.Weak (not served by any
// registry): a read-only property delegate that holds its value through a WeakReference.
package almatox.basic.weak

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T : Any>(value: T) {
    private val reference = WeakReference(value)

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = reference.get()
}
