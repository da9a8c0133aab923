/*
 * Keeps a stack of WindowDescriptors whose last element is the top window, and shows, hides and
 * destroys windows by reordering it, mostly under the Input lock. A window is built by the
 * MenuFactory or directly, then registered: its descriptor goes in at the bottom,
 * DefaultWindowListener is installed and the window is added to Input. Showing a window moves its
 * descriptor to the top, and either hides the other visible windows or links the former top to it
 * as overlay parent. Destroying the top window reveals the windows linked to it, or the new top,
 * using the reverse of a recorded transition.
 */
package unnamed;

public final class WindowManager {
  /**
   * Index 0 is the bottom and the last element is the top. A newly registered window sits at index
   * 0 until it is shown.
   */
  private static ObjectVector windowStack = new ObjectVector((byte) 0);

  /**
   * A window whose event listener is this object counts as registered here, which lets showWindow
   * register it again after it was destroyed without a reset.
   */
  private static DefaultWindowListener windowListener = new DefaultWindowListener();

  private static MenuFactory windowFactory = new MenuFactory();

  /**
   * Effect used when resetToMainWindow and postShowWindow show a window with the others hidden.
   */
  public static int defaultTransition = 8;

  /**
   * Effect used when option panes and the wait panel open stacked over current windows.
   */
  public static int modalTransition = 16;

  private static Constants styleCache = new Constants((byte) 0);

  /**
   * A null factory is ignored and the previous one is kept.
   */
  public static void setWindowFactory(MenuFactory wf){
    if (wf != null){
      windowFactory = wf;
    } 
  }

  public static TitledWindow getWindowById(int windowId){
    synchronized (Input.getLock()){
      WindowDescriptor windowDescriptor = findDescriptorById(windowId);
      return windowDescriptor != null?windowDescriptor.window:null;
    }
  }

  /**
   * Matches by object identity, scanning from bottom to top.
   */
  public static WindowDescriptor findDescriptor(TitledWindow window){
    synchronized (Input.getLock()){
      for(int i = 0; i < windowStack.size(); ++i) {
        WindowDescriptor windowDescriptor = (WindowDescriptor) windowStack.elementAt(i);
        if (windowDescriptor.window == window){
          return windowDescriptor;
        }
      }
      return null;
    }
  }

  /**
   * Scans from the top, so if two windows share an id the topmost one is returned.
   */
  private static WindowDescriptor findDescriptorById(int windowId){
    synchronized (Input.getLock()){
      for(int i = windowStack.size() - 1; i >= 0; --i) {
        WindowDescriptor windowDescriptor = (WindowDescriptor) windowStack.elementAt(i);
        if (windowDescriptor.window.getId() == windowId){
          return windowDescriptor;
        }
      }
      return null;
    }
  }

  /**
   * A second registration of the same window object throws. A different object with an existing id
   * is accepted. The listener and layer are also stored on the window so it can be registered
   * again later.
   */
  private static void registerWindow(TitledWindow window, ItemEventListener listener, int screenId){
    if (window != null){
      synchronized (Input.getLock()){
        if (findDescriptor(window) != null){
          throw new RuntimeException("Window with the given id (" + window.getId() + ") is already registered");
        }
        WindowDescriptor windowDescriptor = new WindowDescriptor(window, listener);
        // Inserting at index 0 keeps the new window at the bottom until showWindow moves it up.
        windowStack.insertElementAt(windowDescriptor, 0);

        // The caller's listener is not set on the window itself; events reach it through
        // DefaultWindowListener and the descriptor.
        window.setEventListener(windowListener);
        window.registeredListener = listener;
        window.registeredLayer = screenId;
        window.setBorderColor(4491451);
        window.setBackgroundColor(AppConfig.backgroundColor);
        window.hideTitle = true;

        Input.addWindow(window, window.getId(), screenId);
      }
    } else {
      AppContext.getLogger().error("Cant register null window");
    }
  }

  public static void registerWindow(TitledWindow window, ItemEventListener listener){
    registerWindow(window, listener, 0);
  }

  /**
   * An unknown id gives a null window, and showWindow then does nothing.
   */
  public static void showWindowById(int windowId, boolean hideOthers, int effect, boolean center){
    showWindow(WindowManager.getWindowById(windowId), hideOthers, effect, center);
  }

  /**
   * Maps an effect to its reverse: 8 and 4 swap, 16 and 32 swap, and any other value, including
   * -1, gives 3. Example: a window opened with 16 makes the windows it hides leave with 32.
   */
  private static int getReverseTransition(int transition){
    if (transition == 8) {
      transition = 4;
    } else if (transition == 4) {
      transition = 8;
    } else if (transition == 16) {
      transition = 32;
    } else if (transition == 32) {
      transition = 16;
    } else {
      transition = 3;
    }
    return transition;
  }

  /**
   * With hideOthers set, the other visible windows are hidden and the window's stacked flag is
   * cleared.
   */
  public static void showWindow(TitledWindow window, boolean hideOthers, int effect, boolean center){
    showWindowInternal(window, hideOthers, effect, center, true);
  }

  /**
   * When updateStacked is false, the stored stacked flag is kept; the destroy path uses this to
   * reveal windows as they were. A window that is neither on the stack nor using windowListener is
   * ignored.
   */
  private static void showWindowInternal(TitledWindow window, boolean hideOthers, int effect, boolean center, 
  boolean updateStacked){
    if (window != null){
      synchronized(Input.getLock()){
        AppContext.getLogger().info("Show "+window);
 
        WindowDescriptor windowDescriptor = findDescriptor(window);
        // A window destroyed with resetWindow has its own listener back, so it is not registered
        // again here.
        if (windowDescriptor == null && window.getEventListener() == windowListener){
          // a registered window that closed itself is off the stack: it is registered again
          registerWindow(window, window.registeredListener, window.registeredLayer);
          windowDescriptor = findDescriptor(window);
        }
        if (windowDescriptor != null){
          if (windowDescriptor.overlayParent != null){
            WindowDescriptor curOverlayParent = windowDescriptor.overlayParent;
            // windows overlaid by this one inherit its former overlay parent
            for(int i = 0; i < windowStack.size(); ++i) {
              WindowDescriptor cursor = (WindowDescriptor) windowStack.elementAt(i);
              if (cursor != windowDescriptor && cursor.overlayParent == windowDescriptor) {
                cursor.overlayParent = curOverlayParent;
              }
            }
          }

          // A window brought to the top is no longer covered, so its own overlay link is cleared.
          windowDescriptor.overlayParent = null;

          if (updateStacked){
            windowDescriptor.stacked = !hideOthers;
          }
          windowDescriptor.applyTransition(effect);

          // Other windows hide with the reverse of this window's effect; for example, shown with
          // 8, they hide with 4.
          if (!windowDescriptor.stacked){
            // if you show a normal window you hide all other visible windows
            hideOtherWindows(windowDescriptor, getReverseTransition(windowDescriptor.transition));
          } else if (!windowStack.isEmpty()) {
            // the current top window gets the shown one as its overlay parent
            WindowDescriptor anchor = (WindowDescriptor) windowStack.lastElement();
            // The anchor is read before this descriptor moves to the top, so it is the window that
            // was on top until now.
            anchor.overlayParent = windowDescriptor;
          }

          if (center){
            // Centres the window in a 360x597 area. For example, a 300x200 window is placed at
            // (30, 198).
            window.setPosition((360 - window.getWidth()) / 2, (597 - window.getHeight()) / 2);
          }

          windowDescriptor.centered = center;
          window.showEffect = windowDescriptor.transition;
          Input.updateFocus(window);

          if (windowStack.contains(windowDescriptor)){
            // stack ordering: window is on the top
            windowStack.removeElement(windowDescriptor);
            windowStack.addElement(windowDescriptor);
          }

          window.show();
        }
      }
    }
  }

  public static boolean isTopWindow(TitledWindow window){
    synchronized (Input.getLock()) {
      if (windowStack.isEmpty() || ((WindowDescriptor) windowStack.lastElement()).window != window) {
        return false;
      } else {
        return true;
      }
    }
  }

  public static boolean isTopWindowById(int windowId){
    synchronized (Input.getLock()) {
      return isTopWindow(getWindowById(windowId));
    }
  }

  static void destroyWindowById(int windowId, boolean resetWindow, boolean showNext){
    WindowDescriptor windowDescriptor = null;
    WindowDescriptor assignableDescriptor = null;
    synchronized (Input.getLock()){
      windowDescriptor = findDescriptorById(windowId);
      if (windowDescriptor != null){
        AppContext.getLogger().info("Destroy " + windowDescriptor.window);
        boolean topWindow = windowDescriptor == windowStack.lastElement();
        // The assignable descriptor is the one just above the destroyed window: with stack [A, B,
        // C], destroying B gives C.
        int idx = windowStack.indexOf(windowDescriptor);
        if (idx != -1){
          ++idx;
          if (idx < windowStack.size()){
            assignableDescriptor = (WindowDescriptor) windowStack.elementAt(idx);
          }
        }
        windowStack.removeElement(windowDescriptor);

        // Restoring the caller's listener takes the window out of DefaultWindowListener routing
        // before it leaves Input.
        if (resetWindow){
          windowDescriptor.window.setEventListener(windowDescriptor.listener);
          windowDescriptor.window.setState(0);
        }

        Input.removeWindow(windowDescriptor.window);

        // This branch runs when the window was not on top or was the last one. Links that pointed
        // at it move to the window that was above it. Example: in [A, B, C], destroying B makes an
        // A that pointed to B point to C.
        if (!(topWindow && !windowStack.isEmpty())){
          if (assignableDescriptor != null) {
            // I'm not on the top anyway: so one shoud take case on my previous parent!
            for(int idx2 = 0; idx2 < windowStack.size(); ++idx2) {
              WindowDescriptor descriptor = (WindowDescriptor) windowStack.elementAt(idx2);
              if (descriptor.overlayParent == windowDescriptor) {
                if (descriptor != assignableDescriptor) {
                  descriptor.overlayParent = assignableDescriptor;
                } else {
                  AppContext.getLogger().error("The assignable WindowDescriptor can't be equals to the current!");
                }
              }
            }
          }
        } else {
          // With showNext, each window linked to the destroyed one is shown again stacked. If
          // there are none, the new top is shown with the others hidden. Each reveal uses the
          // effect from getTransitionFor.
          if (showNext) {
            // Find all child windows for the destroyed window
            ObjectVector directOverlayChilds = new ObjectVector((byte) 0);
            WindowDescriptor cursor;
            for (int i2 = 0; i2 < windowStack.size(); i2++) {
              cursor = (WindowDescriptor) windowStack.elementAt(i2);
              if (cursor.overlayParent == windowDescriptor) {
                directOverlayChilds.addElement(cursor);
              }
            }

            if (directOverlayChilds.isEmpty()) {
              cursor = (WindowDescriptor) windowStack.lastElement();
              if (cursor != null) {
                showWindowInternal(cursor.window, true, getTransitionFor(cursor, windowDescriptor), cursor.centered, false);
              }
            } else {
              for (int i2 = 0; i2 < directOverlayChilds.size(); i2++) {
                WindowDescriptor curDescriptor = (WindowDescriptor) directOverlayChilds.elementAt(i2);
                showWindowInternal(curDescriptor.window, false, getTransitionFor(curDescriptor, windowDescriptor), curDescriptor.centered, false);
              }
            }
          } else {
            // Without showNext, a visible new top is only shown again, while a hidden one is shown
            // with the others hidden.
            WindowDescriptor descriptor = windowStack.size() > 0? (WindowDescriptor) windowStack.lastElement(): null;
            if (descriptor != null) {
              if (descriptor.window.isVisible()) {
                descriptor.window.show();
              } else {
                showWindowInternal(descriptor.window, true, getTransitionFor(descriptor, windowDescriptor), descriptor.centered, false);
              }
            }
          }
        }
      } else {
        AppContext.getLogger().info("Can't destroy window with id=" + windowId + ", cuz not found");
      }
    }
  }

  /**
   * If the closed window was stacked, the revealed window's own first effect is reversed;
   * otherwise the closed window's first effect is. Example: a non-stacked window first shown with
   * 8 reveals the next window with 4, and a savedTransition of -1 gives 3.
   */
  private static int getTransitionFor(WindowDescriptor descriptor, WindowDescriptor prevDescriptor){
    int windowTransition = prevDescriptor.stacked ? descriptor.savedTransition: prevDescriptor.savedTransition;
    return getReverseTransition(windowTransition);
  }

  /**
   * Always resets the window's listener and calls setState(0) on it before removing it.
   */
  public static void destroyWindow(int windowId, boolean showParent){
    destroyWindowById(windowId, true, showParent);
  }

  /**
   * An existing window with windowId is returned without building a new one. srcId picks the
   * factory screen and windowId becomes its id, so one screen type can be created under several
   * ids. Any Throwable is logged and the window built so far is returned, which is null if the
   * factory itself failed.
   */
  private static TitledWindow createWindow(int srcId, int windowId, int screenId){
    TitledWindow window = WindowManager.getWindowById(windowId);
    if (window == null){
      try{
        window = windowFactory.createScreen(srcId);

        if (window != null) {
          window.setId(windowId);

          // A modal window is registered on layer 1 regardless of screenId.
          if (window.modal) {
            screenId = 1;
          }
          window.setPreShown(false);
          registerWindow(window, window.getEventListener(), screenId);
        }  else {
          AppContext.getLogger().error("Can't create window (id=" + windowId + ")");
        }
      } catch (Throwable e) {
        AppContext.getLogger().error("Exception during creating window with id="+windowId+"):\n"+e.toString());
        e.printStackTrace();
      }
    }
    return window;
  }

  public static TitledWindow createWindow(int srcId,  int windowId){
    return createWindow(srcId, windowId, 0);
  }

  /**
   * Uses the window id as the factory source id as well.
   */
  public static TitledWindow getOrCreateWindow(int windowId){
    return createWindow(windowId, windowId, 0);
  }

  /**
   * setState(0) is called on every window except those with id 0. The loop runs from top to
   * bottom, so the screen id is taken from the lowest window with id 0, or stays 0 if there is
   * none. Input then shows that screen, and window 0 is fetched or created and shown centred with
   * the others hidden.
   */
  public static void resetToMainWindow(){
   synchronized (Input.getLock()) {
    synchronized (Input.getLock())
    {
      int activeScreenId = 0;
      for (int i2 = windowStack.size() - 1; i2 >= 0; i2--) {
        WindowDescriptor descriptor = (WindowDescriptor) windowStack.elementAt(i2);
        if (descriptor.window.getId() != 0) {
          descriptor.window.setState(0);
        } else {
          activeScreenId = descriptor.window.screenId;
        }
      }
      Input.showScreen(activeScreenId);
    }
    showWindow(getOrCreateWindow(0), true, defaultTransition, true);
   }
  }
 
  /**
   * Replaces only the descriptor's listener; window.registeredListener keeps the listener given at
   * registration, and a window registered again after closing gets that one back.
   */
  public static void setWindowListener(TitledWindow window, ItemEventListener listener){
    WindowDescriptor windowDescriptor = findDescriptor(window);
    if (windowDescriptor != null) {
      windowDescriptor.listener = listener;
    }
  }

  /**
   * Builds the pane, registers it on layer 0 under windowId, and shows it centred and stacked over
   * the current windows with modalTransition.
   */
  public static OptionPane createOptionPane(String caption, String text,
                                               String[] buttonLabels,
                                               int[] buttonIds,
                                               ItemEventListener listener,
                                               boolean modal,
                                               int leftCmdId, int rightCmdId,
                                               int buttonLayoutStyle, 
                                               int anchorPosition,
                                               int windowId){
    OptionPane messager = initOptionPane(caption, text, buttonLabels, buttonIds,
                                    listener, false, leftCmdId, rightCmdId,
                                    buttonLayoutStyle, anchorPosition, windowId, true);

    showWindow(messager, false, modalTransition, true);
    return messager;
  }

  /**
   * Shows the pane with window id 2 and anchor position 0.
   */
  public static OptionPane createOptionPane(String caption, String text,
                                               String[] buttonLabels,
                                               int[] buttonIds,
                                               ItemEventListener listener,
                                               int leftCmdId, int rightCmdId,
                                               int buttonLayoutStyle, 
                                               int anchorPosition){
    return createOptionPane(caption,text,buttonLabels,buttonIds,listener,false,leftCmdId,rightCmdId,buttonLayoutStyle,0,2);
  }

  /**
   * A pane without buttons or soft-key commands, using layout style -12.
   */
  public static OptionPane createOptionPane(String caption, String text, ItemEventListener listener){
    return createOptionPane(caption, text, null, null, listener, -1, -1, -12, 0);
  }

  /**
   * When both arrays are given, one ButtonWidget is made per label with the matching id, and the
   * pane is its listener. Mismatched array lengths throw inside the try, so the error is only
   * logged and the pane keeps its title but gets no content. The key codes, id, size and
   * registration after the try are still applied.
   */
  private static OptionPane initOptionPane(String caption, String text,
                                              String[] buttonLabels,
                                              int[] buttonIds,
                                              ItemEventListener listener,
                                              boolean modal,
                                              int leftCmdId, int rightCmdId,
                                              int buttonLayoutStyle, 
                                              int anchorPosition,
                                              int windowId,
                                              boolean registerAsScreen) {

    // Screen type 2 must produce an OptionPane, otherwise the cast fails.
    OptionPane messager = (OptionPane)windowFactory.createScreen(2);
    messager.title = caption;

    MenuFactory.getToolbar(buttonLayoutStyle);

    try {
        messager.anchorPosition = anchorPosition;

        boolean mixedStyle = buttonLabels != null && buttonIds != null;

        if (mixedStyle && buttonLabels.length != buttonIds.length) {
            throw new Exception("OptionPane.init(). Invalid argument Exception");
        }

        // Create message text componnet and add the primary Container
        ColumnContainer baseContainer = new ColumnContainer();
        baseContainer.setRowGap(5);
        baseContainer.setPadding(0, 0, 0, 5);

        messager.messageText = new StaticText(text);
        messager.messageText.setWrapped(true);
        messager.messageText.setAlign(3);
        baseContainer.add(messager.messageText);

        //add button group

        if(mixedStyle) {
            Container groupContainer;
            // Anchor position 1 stacks the buttons in a column; any other value puts them in a
            // Panel.
            if(anchorPosition == 1) {
                groupContainer = new ColumnContainer();
            } else {
                groupContainer = new Panel(20);
            }

          ButtonWidget next;

          // Each button is widened to the widest caption, so buttons of width 40 and 64 both end
          // up 64 wide.
          int maxCaptionWidth = 0;
          //calculate max width of button caption
          ObjectVector buttons = new ObjectVector((byte) 0);

          for (int i = 0; i < buttonLabels.length; i++) {

               next = new ButtonWidget(-1, -1, buttonLabels[i]);
               next.setId(buttonIds[i]);

               next.setEventListener(messager);

               // If the pane has buttons disabled, each button is disabled and shows no pressed
               // state.
               if (!messager.buttonsEnabled) {
                 next.setPressedVisual(false);
                 next.setEnabled(false);
               }
               final int width = next.getWidth();
               if (width > maxCaptionWidth) {
                 maxCaptionWidth = width;
               }
               buttons.addElement(next);
          }
    
          //set max width to all button. Add the all button the group container
    
          for (int i = 0; i < buttons.size(); i++) {

               next = (ButtonWidget) buttons.elementAt(i);

               next.setWidth(maxCaptionWidth);

               groupContainer.add(next);
          }

          groupContainer.setAlign(1);

          groupContainer.setScrollable(false);

          baseContainer.add(groupContainer);
         }

         messager.addLabeledItem(baseContainer, messager.title, 9999, buttonLayoutStyle, false);
         messager.relayout();

    } catch (Exception e) {
        AppContext.getLogger().error("Error during creating dialog: " + e.getMessage());
        e.printStackTrace();
    }

    messager.leftKeyCode = leftCmdId;
    messager.rightKeyCode = rightCmdId;

    messager.setId(windowId);

    // A modal pane fills the 360x597 window area.
    if (modal){
      messager.setWidth(360);
      messager.setHeight(597);
    }

    // Without registration the pane is neither registered nor shown, and the caller must do both.
    if (registerAsScreen){
      registerWindow(messager, listener, 0);
    }
    return messager;
 }

  /**
   * Builds and optionally registers a pane with id 2 but does not show it.
   */
  public static OptionPane createOptionPane(String caption, String text,
                                               String[] buttonLabels,
                                               int[] buttonIds,
                                               ItemEventListener listener,
                                               int leftCmdId, int rightCmdId,
                                               int buttonLayoutStyle, 
                                               int anchorPosition, boolean register){
    return initOptionPane(caption,text,buttonLabels,buttonIds,listener,false,
                          leftCmdId,rightCmdId,buttonLayoutStyle,
                          anchorPosition,2, register);
  }

  /**
   * Each call registers a new panel under id 1. Because findDescriptorById scans from the top,
   * closeWaitPanel reaches the panel nearest the top.
   */
  public static InfoWindow showWaitPanel(String labelValue, ItemEventListener listener){
    InfoWindow noticePanel = new InfoWindow(labelValue);
    noticePanel.setId(1);
    registerWindow(noticePanel, listener, 0);
    showWindow(noticePanel, false, modalTransition, true);
    return noticePanel;
  }

  /**
   * Calls setState(1) on the window with id 1 and does nothing if there is none.
   */
  public static void closeWaitPanel(){
    Window popup = WindowManager.getWindowById(1);
    if (popup != null){
      popup.setState(1);
    }
  }

  /**
   * Each visible window other than the kept one records the transition, hides with it, and links
   * to the kept window so that destroying it can reveal them again. A failure on one window is
   * logged and the loop goes on.
   */
  private static void hideOtherWindows(WindowDescriptor keepDescriptor, int transition){
    synchronized (Input.getLock()){
      for(int i = 0; i < windowStack.size(); ++i) {
        WindowDescriptor windowDescriptor = (WindowDescriptor) windowStack.elementAt(i);
        TitledWindow window = windowDescriptor.window;
        try{
          if ((windowDescriptor != keepDescriptor) && window.isVisible()){
            windowDescriptor.applyTransition(transition);
            window.hideEffect = transition;
            window.hide();
            windowDescriptor.overlayParent = keepDescriptor;
          }
        } catch (Throwable e) {
          AppContext.getLogger().error("can't hide window: " + window + " reason:\n" + e + "\n");
        }
      }
    }
  }

  public static MenuFactory getWindowFactory(){
    return windowFactory;
  }

  /**
   * Before authentication, the screen id is queued through ActionDispatcher as a
   * PendingScreenAction. Afterwards, the window is fetched or created and shown centred with the
   * others hidden, using defaultTransition.
   */
  public static void postShowWindow(int screenId){
    if (UserSession.isAuthenticated() == false){
      ActionDispatcher.dispatch(new PendingScreenAction(screenId));
    } else {
      showWindow(WindowManager.getOrCreateWindow(screenId), true, defaultTransition, true);
    }
  }

  public static Constants getStyleCache(){
    return styleCache;
  }
}
