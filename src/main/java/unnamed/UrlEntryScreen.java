package unnamed;

/**
* Simple entry screen for typing an URL.
*/
public final class UrlEntryScreen extends TitledWindow {
	/** Field for entering the link label. */
	private EditField labelField;
	/** Field for the address to save. */
	private EditField urlField;
	
	/**
	* Constructs a new url entry screen.
	*/
	public UrlEntryScreen() {
		super();
        
        Label urlLabel=new Label("_enterurl:");
		urlField=new EditField(AppConfig.siteUrl);
	    urlField.setFillWidth(true);
		urlField.setAlign(3);
		urlField.label=urlLabel;
		
	    Component urlGroup=new Cell(new Component[] { urlLabel,
	                                                  urlField });
	    Label labelLabel=new Label("_enterurllabel:");
		this.labelField=new EditField("");
		labelField.setFillWidth(true);
		labelField.setAlign(3);
		labelField.label=labelLabel;
		
	    Component labelGroup=new Cell(new Component[] { labelLabel,
	    		                                        labelField });
	    
	    MenuFactory.getToolbar(-11);
        ColumnContainer pane=new ColumnContainer();
        pane.setRowGap(5);
        
        pane.add(urlGroup);
        pane.add(labelGroup);

        this.addLabeledItem(pane, "_enterurlscreencaption", 19,
                            -11, true);
	}
	
	protected final void onSelect(final int id) {
		
	}
	
	/**
	* Builds a link from the user's input, or returns 
	* <code>null</code> if there is no link to add.
	* 
	* @return the link, or null if nothing is entered
	*/
	public final LinkItem buildLink() {
		LinkItem url=null;
		// Without a URL no link is made.
		if (urlField.hasValue()) {
			url=new LinkItem(urlField.input.getValue());
	        if (labelField.hasValue()) {
	        	url.setLabel(labelField.input.getValue());
	        }
		}
		return url;
	}
	
	/**
	* Handles self events.
	*
	* @param eventType the event type
	* @param source the source item
	* @param target the target item
	*/
	public final void onItemEvent(int eventType, Component source, Component target) {
		switch (eventType) {
			case 8:
				// Case 8 clears the URL and falls through to case 7, which closes the screen.
				urlField.input.clear();
			case 7:
				setState(0);
				break;
			default:
		}
	}
}
