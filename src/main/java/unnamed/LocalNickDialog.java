/*
 * Dialog that, on event 7, saves a non-empty nickname from its edit field through AppPrefs and
 * sets state 1, and on event 8 sets state 0 without saving.
 */
package unnamed;

final class LocalNickDialog extends TitledWindow
{
	private final EditField nickField;
	
	LocalNickDialog(int width, int height, String title, EditField nickField)
	{ 
		super(width, height, title);
		this.nickField = nickField;
	}
	
	protected final void onSelect(int index) { }
	
	public final void onItemEvent(int eType, Component panel,Component item)
	{
		super.onItemEvent(eType, panel, item);
		switch (eType)
		{
		case 7:
			String s = nickField.input.getValue();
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
