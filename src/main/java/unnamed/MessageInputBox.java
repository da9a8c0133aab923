package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** Input box that edits the message in a native text box. */
public final class MessageInputBox extends EditField {
    
    private Command sendCommand;
    private Command backCommand;
    private Command smileCommand;
    
    private TextBox textBox;
    
    /**
     * Creates a new input box with an empty value string.
     */
    public MessageInputBox() {
        super("");
    }
    
    protected final void buildTextBox() {
        // A max size of 0 or less gives a 1024-character editor.
        int editorSize=input.getMaxSize()<=0 ? 1024 : input.getMaxSize();
        String title=Strings.get("_typemsg") + ": ";
        textBox=new TextBox(title, this.input.getValue(), editorSize,
                            this.input.getConstraints());
        
        sendCommand=new Command(Strings.get("_send"),
                                Command.OK, 1);
        backCommand=new Command(Strings.get("_bck"),
                                Command.BACK,
                                1);
        smileCommand=new Command(Strings.get("_picksmile"),
                                 Command.ITEM,
                                 1);
        
        textBox.addCommand(sendCommand);
        textBox.addCommand(backCommand);
        textBox.addCommand(smileCommand);
        textBox.setCommandListener(this);
        
        Input.show(textBox);
    }
    
    /**
     * Called by the Displayable for sub-screen listening.
     * 
     * @param command a command
     * @param displayable the source displayable
     */
    public final void commandAction(final Command command,
                                    final Displayable displayable) {
        final boolean send=command==sendCommand;
        if (send || command==backCommand) {
            if (textBox != null) 
                this.setValue(textBox.getString());
            // The commands and text box are dropped so the next edit builds a fresh box.
            sendCommand=backCommand=smileCommand=null;
            
            textBox=null;
            this.finishEditing();
            Input.restoreFocus();
            // sendAction is sent only for send, after focus is restored, so the chat screen sends
            // the text.
            if (send)
                this.fireEvent(Messenger.sendAction);
        } else if (command==smileCommand) {
            SmileyPicker picker=new SmileyPicker();
            picker.closeable=false;
            WindowManager.registerWindow(picker, this);
            WindowManager.showWindow(picker, false,
                                     WindowManager.defaultTransition, true);
            // The menu is shown over the text box; onItemEvent brings the box back.
            Input.restoreFocus();
        }
    }
    
    /**
     * Inserts the text picked in the command menu into the text box.
     * 
     * @param eventType the event type
     * @param source the source item
     * @param target the target item
     */
    public final void onItemEvent(int eventType, Component source, Component target) {
        if (eventType == 2) {
            Input.show(textBox);
        	final SmileyPicker picker=(SmileyPicker)target;
            if (picker.type == 1) {
                final String smiley=picker.text;
                if (smiley!=null)
                    textBox.insert(smiley, textBox.getCaretPosition());
            }
        }
    }
    
    private boolean acceptsKey(int keyCode) {
        // keys 2 and 5 go to the parent while the input is empty
        if (keyCode!=8 &&
            this.input.getValue().length() == 0 &&
            (this.input.getValue().length() != 0 ||
             keyCode == 2 || keyCode == 5)) {
                return false;
            }
		return true;
    }
    
    public final boolean keyPressed(final int keyCode) {
        if (acceptsKey(keyCode)) return super.keyPressed(keyCode);
        else
            if (this.getParent() != null)
                return this.getParent().keyPressed(keyCode);
        return false;
    }
    
    public final boolean keyReleased(final int keyCode) {
        if (acceptsKey(keyCode)) return super.keyReleased(keyCode);
        else
            if (this.getParent() != null)
                return this.getParent().keyReleased(keyCode);
        return false;
    }
    
    public final boolean keyRepeated(final int keyCode) {
        if (acceptsKey(keyCode)) return super.keyRepeated(keyCode);
        else
            if (this.getParent() != null)
                return this.getParent().keyRepeated(keyCode);
        return false;
    }
}
