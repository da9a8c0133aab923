/*
 * Window that shows one player's profile in a tab and offers actions on that player from a popup
 * menu. requestUser shows a wait panel and sends the lookup with this window as callback; onUser
 * closes the panel and stores the reply, and tick turns it into a new scroll area that setContent
 * swaps into the tab. getMenuItems builds the menu from the stored user, and onCommand runs the
 * chosen entry, such as a friend request, a private chat or a table invite.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Profile window for one nick. It fetches the user each time it becomes visible and rebuilds its
 * content on the next tick after a reply arrives.
 */
public final class UserInfoScreen extends TitledWindow implements ActionHandler, UserInfoCallback {
  private TabContainer form;
  /** detailed profile info */
  private Component profile;
  /**
   * Set by onUser and cleared by tick, so the form is rebuilt once per reply rather than
   * on every call.
   */
  private boolean pendingUpdate = false;
  /**
   * Last user passed to onUser; it may be null before the first reply or when a reply carries no
   * user.
   */
  private UserInfo user;
  private String nick;
  private TextStyle font = new TextStyle(Font.getFont(Font.FACE_SYSTEM,
      Font.STYLE_BOLD, Font.SIZE_MEDIUM));

  public UserInfoScreen(String nick2, int x, int y) {
    super(x, y, "_userinfo");
    // Id 111 is also what onCommand passes to destroyWindow, closing this window before an invite
    // is sent.
    setId(111);
    nick = nick2;
    form = new TabContainer();
    form.setCircular(true);
    // An empty scroll area fills the tab until the first reply has been built.
    setContent(new ScrollArea());

    MenuFactory.getToolbar(-18);
    addLabeledItem(form, title, getId(), -18, true);
  }

  private void requestUser(String nick) {
    // The wait panel opened here is closed in onUser when the reply arrives.
    WindowManager.showWaitPanel(AppConfig.sendingKey, this);
    UserInfoService.requestUserByName(nick, this);
  }

  private void refresh() {
    requestUser(nick);
  }

  /**
   * grow picks a width-filling ColumnContainer, otherwise a Panel(2) that does not fill the width;
   * wrap only decides whether the value label is selectable. The box is laid out first so its
   * height can then be raised to at least the softkey height.
   */
  private Component createRow(String label, Label value, boolean grow,
      boolean wrap) {
    Label lb = new Label(label);
    lb.textColor = 0xffffff;
    lb.setFont(font);

    value.textColor = 16776960; // yellow
    value.setSelectable(wrap);

    Container box;
    if (grow) {
      box = new ColumnContainer();
      box.setFillWidth(true);
      box.setStretch(false);
      box.setAlign(2);
    } else {
      box = new Panel(2);
      box.setFillWidth(false);
      lb.setAlign(2);
      value.setAlign(2);
    }
    box.add(lb);
    box.add(value);
    box.layout();
    if (box.getHeight() < AppConfig.getSoftkeyHeight()) {
      box.setHeight(AppConfig.getSoftkeyHeight());
    }
    return box;
  }

  private Component createValueRow(String caption, String value,
      Icon icon, boolean grow, boolean wrap) {
    // Without an icon the bare row is returned; with one, the row and the icon share a Panel(5).
    // createRow always gets grow true here.
    if (icon == null) {
      return createRow(caption, new Label(value), true, wrap);
    }
    Panel p = new Panel(5);
    p.add(createRow(caption, new Label(value), true, wrap));
    p.add(icon);
    return p;
  }

  private void addRow(Container form,
      String caption, String value, boolean grow) {
    // The grow argument reaches createRow as wrap, so it only sets whether the value label is
    // selectable.
    form.add(createValueRow(caption, value, null, true, grow));
  }

  private void setContent(ScrollArea form2) {
    // profile always holds the last area added, so the next call can remove it before the new one
    // goes in; a null area changes nothing.
    if (form2 != null) {
      removeItem((ScrollArea) profile);
      add(form2);
      form.addTab(form2, "_prfl", profile);
      profile = form2;
    }
  }

  protected void onSelect(int cmd) {
    // nothing
  }

  protected void tick(int card) {
    super.tick(card);
    if (pendingUpdate) {
      pendingUpdate = false;
      // The stored user is read once into a local; when it is null the tab gets an empty list.
      UserInfo user = this.user;

      ColumnContainer form = MenuFactory.createVerticalList();

      if (user != null) {
        String nick = user.nick;
        Icon marker = null;
        // GoldVip takes image 15 and Vip takes image 14; any other or null vipType shows no
        // marker.
        if (user.vipType != null) {
          if (user.vipType.equals("GoldVip")) {
            marker = new Icon(Resources.getImage(15));
          } else if (user.vipType.equals("Vip")) {
            marker = new Icon(Resources.getImage(14));
          }
        }

        if (marker != null) {
          marker.setAlign(2);
        }

        form.add(createValueRow("_nick:", nick, marker, true, false));
        addRow(form, "_fname:", user.name, false);
        // Each optional date is formatted as dd.mm.yyyy only when present and is passed as null
        // otherwise.
        addRow(form, "_bday:",
            user.birthday != null ? Utils.formatDate(user.birthday.longValue()) : null,
                false);
        // gender indexes UserSession.genders directly, so it must lie within that array.
        addRow(form, "_sex:", UserSession.genders[user.gender], true);
        addRow(form, "_cntry:", user.country, false);
        addRow(form, "_city:", user.city, false);
        addRow(form, "_phnmdl:", user.phoneModel, false);
        form.add(createRow("_aboutuser:",
            new StaticText(user.about), true, false));
        addRow(form, "_lastlogindate:",
            user.lastLogin != null ? Utils.formatDate(user.lastLogin.longValue()) : null,
                false);
        addRow(form, "_regdate:",
            user.regDate != null ? Utils.formatDate(user.regDate.longValue()) : null,
                false);
      }

      ScrollArea area = new ScrollArea(form, 0, 0);
      area.setWrap(true);
      area.setScrollable(true);

      setContent(area);
    }
  }

  /**
   * Only stores the user and marks the form stale. The rebuild happens later in tick, so
   * the stored user may be null.
   */
  public void onUser(UserInfo user, int success) {
    WindowManager.closeWaitPanel();
    this.user = user;
    pendingUpdate = true;
  }

  public void onStrings(String[] strings, int success) {
    // nothing
  }

  public void onBoolean(Boolean accept, int success) {
    // nothing
  }

  /**
   * Command 8 sets state 0, command 2 refreshes only when param is window 13 with a non-zero
   * state, and command 7 opens the popup menu once a user is loaded.
   */
  public void onItemEvent(int cmd, Component source2, Component param) {
    switch (cmd) {
    case 8:
      setState(0);
      break;

    case 2:
      if (param.getId() == 13 && ((TitledWindow) param).state != 0) {
        refresh();
      }
      break;

    case 7:
      if (user != null) {
        PopupMenu menu = new PopupMenu(this, this.user);
        WindowManager.registerWindow(menu, this);
        WindowManager.showWindow(menu, false, 16, true);
      }
      break;
    }
  }

  protected void onVisibilityChanged(boolean visible) {
    super.onVisibilityChanged(visible);
    if (visible) {
      requestUser(nick);
    }
  }

  /**
   * Edit profile appears only when the loaded user's vip flag is TRUE; friend, message and invite
   * entries appear only for a nick other than the session's own, and refresh is always offered,
   * even with no user loaded.
   */
  public Vector getMenuItems(int menuType, Object source) {
    Vector items = new Vector();
    if (user != null) {
      if (user.vip != null && user.vip.booleanValue()) {
        items.addElement("_editprfl");
      }
      if (!user.nick.equals(UserSession.getNick())) {
        if (!ChatClient.isInContactList(ChatClient.getFriendJid(user.nick))) {
          items.addElement("_addtofriends");
        }
        items.addElement("_sendprivatemsg");
        // at a server table: invite the player there, or remove him when he is already at it
        if (TableManager.getCurrentTable() != null && TableManager.getCurrentTable().isRemoteGame()) {
          items.addElement("_inviteorkick");
        }
      }
    }
    items.addElement("_rfrsh");
    return PopupMenu.toMenuItems(items);
  }

  public int getPageCount() {
    return 1;
  }

  public void onCommand(String item, Object source) {
    if (item.equals("_editprfl")) {
      ProfileEditForm form = new ProfileEditForm("_editprfl", true);
      WindowManager.registerWindow(form, this);
      WindowManager.showWindow(form, true, 16, true);
    }
    else if (item.equals("_addtofriends")) {
      ChatClient.addFriend(user.nick);
    }
    else if (item.equals("_toignore")) {

    }
    else if (item.equals("_sendprivatemsg")) {
      Messenger.openPrivateChat(ChatClient.getFriendJid(user.nick));
    }
    else if (item.equals("_inviteorkick")) {
      GameTable table = TableManager.getCurrentTable();
      // Only the table owner may invite; this window and windows 104 and 7 are destroyed before
      // the seat lookup.
      if (table.isOwner()) {
        WindowManager.destroyWindow(111, false);
        WindowManager.destroyWindow(104, true);
        WindowManager.destroyWindow(7, true);

        int status = 0;
        String nick = this.nick;
        GameTable table2 = table;
        // Finds the seat whose playerNick equals the viewed nick. A status of 0, or no match,
        // sends an invite; otherwise the invite is cancelled.
        for (int i = 0; i < table2.players.size(); i++) {
          PlayerSeat player = (PlayerSeat) table2.players.elementAt(i);
          if (player.playerNick.equals(nick)) {
            status = player.spectatorStatus;
            break;
          }
        }

        if (status == 0) {
          TableClient.invite(this.nick, table.tableInfo.tableId);
          TableManager.getCurrentTable().view.appendLog(
              Strings.get("_invsend1 " + this.nick + " _invsend2"));
        } else {
          TableClient.cancelInvite(this.nick, table.tableInfo.tableId);
        }
      } else {
        table.view.showMessage("_invtplrs", "_invitowneronly", -1, 2000);
      }
    }
    else if (item.equals("_rfrsh")) {
      refresh();
    }
  }

  public void onAccountChanged(int type, int total, Integer blocked) {
    // nothing
  }

  public void onUsersChanged(UserSummary[] summaries) {
    // nothing
  }
}
