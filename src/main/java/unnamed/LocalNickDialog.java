package unnamed;

final class LocalNickDialog extends TitledWindow
{
	private final EditField dialog;
	
	LocalNickDialog(int eType, int id, String title, EditField dialog)
	{ 
		super(eType, id, title);
		this.dialog = dialog;
	}
	
	protected final void onSelect(int index) { }
	
	public final void onItemEvent(int eType, Component panel,Component item)
	{
		super.onItemEvent(eType, panel, item);
		switch (eType)
		{
		// Event 7 stores the typed value only when non-empty, then sets state 1; event 8 sets
		// state 0.
		case 7:
			TextBox editfield = dialog.input;
			String s = editfield.getValue();
			if (s.length() > 0)
				AppPrefs.setLastNick(s);
			setState(1);
			break; 

		case 8:
			setState(0);
			break;
		default:
			break;
		} 
	}
}
