package unnamed;

/**
 * Key listener installed on a component that hands its key events to a KeyListener while
 * enabled; while disabled the component handles its keys itself.
 */
final class KeyRelay implements KeyListener {

	/** Keys are relayed only while this is set. */
	boolean enabled;

	private final KeyListener policy;

	KeyRelay(Component source, KeyListener policy, boolean enabled) {
		this.policy = policy;
		this.enabled = enabled;
		// Construction alone installs the relay, because it registers itself on the source.
		source.addListener(this);
	}

	public boolean onKeyPressed(Component component, int key) {
		// While disabled this returns false without asking the policy, so the component handles
		// the key.
		return enabled && policy.onKeyPressed(component, key);
	}

	public boolean onKeyReleased(Component component, int key) {
		return enabled && policy.onKeyReleased(component, key);
	}

	public boolean onKeyRepeated(Component component, int key) {
		return enabled && policy.onKeyRepeated(component, key);
	}
}
