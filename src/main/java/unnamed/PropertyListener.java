/*
 * Callback told of a changed named property and its new value.
 */
package unnamed;

public interface PropertyListener {
    void onPropertyChanged(String name, Object value);
}
