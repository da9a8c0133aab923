package unnamed;

/**
 * Key listener installed on a component that hands its key events to a ScrollPolicy while
 * enabled; while disabled the component handles its keys itself.
 */
final class KeyRelay implements ScrollPolicy {

	/** Keys are relayed only while this is set. */
	boolean enabled;

	private final ScrollPolicy policy;

	KeyRelay(Component source, ScrollPolicy policy, boolean enabled) {
		this.policy = policy;
		this.enabled = enabled;
		source.addListener(this);
	}

	public boolean canFocusNext(Component component, int key) {
		return enabled && policy.canFocusNext(component, key);
	}

	public boolean canFocusPrev(Component component, int key) {
		return enabled && policy.canFocusPrev(component, key);
	}

	public boolean canFocusSide(Component component, int key) {
		return enabled && policy.canFocusSide(component, key);
	}
}
