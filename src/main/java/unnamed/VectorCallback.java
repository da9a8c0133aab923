package unnamed;

import java.util.Vector;

/**
 * interface for calling back a vector
 */
public interface VectorCallback {
    /**
     * Called with the vector being handed back.
     */
    void onVector(Vector v);
}
