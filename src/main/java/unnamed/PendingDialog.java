package unnamed;

/**
* PendingDialog - A dialog waiting to be shown, keeping the window's id.
*/
final class PendingDialog
{
	int windowId;
	boolean hideOthers;
	int effect;
	boolean center;
	TitledWindow window;

	/**
	 * Only window and effect are used; both boolean flags are ignored and the dialog is always
	 * shown without hiding the others and not centered.
	 */
	private PendingDialog(TitledWindow window, boolean hideOthers, int effect, boolean center)
	{
		this.window = window;
		// The id is taken now and kept; it is not read from the window again later.
		windowId = window.getId();
		this.hideOthers = false;
		this.effect = effect;
		this.center = false;
	}

	public PendingDialog(TitledWindow window)
	{
		// The effect is whatever WindowManager.modalTransition holds at construction time.
		this(window, false, WindowManager.modalTransition, false);
	}

}
