package unnamed;

/**
 * Keeps released objects of one class for reuse; acquire makes a new instance when none is free.
 */
public final class ObjectPool {

    private final Class type;
    private final ObjectVector free = new ObjectVector((byte) 0);

    public ObjectPool(Class type, byte b) {
        this.type = type;
    }

    public Object acquire() {
        if (!free.isEmpty()) {
            // Takes the most recently released object, so reuse is last in, first out.
            Object o = free.lastElement();
            free.removeElementAt(free.size() - 1);
            return o;
        }
        try {
            // Needs an accessible no-argument constructor; either failure is rethrown unchecked,
            // keeping only the message text.
            return type.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(e.toString());
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void release(Object o) {
        free.addElement(o);
    }
}
