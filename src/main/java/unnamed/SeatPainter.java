package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Places and paints the seats of a game table: slot 0 is the own seat at the bottom, the others
 * sit along the top (three seats) or left, top and right (four seats). Each slot shows the
 * player's name and status; while places are being chosen the selected one is highlighted.
 */
public final class SeatPainter {

    /** size of a seat slot. */
    public static int itemWidth = 112;
    public static int itemHeight = 40;
    /** size of the status label under a slot's name. */
    public static int labelWidth = 112;
    public static int labelHeight = 18;

    /** top-left corner of each screen slot. */
    public Point[] slotPos;
    /** top-left corner of each slot's status label. */
    public Point[] labelPos;
    private final GameLogic game;

    public SeatPainter(GameLogic game) {
        this.game = game;
        // At least one slot, so slot 0 exists even when maxPlayers is 0.
        int n = Math.max(game.maxPlayers, 1);
        int w = Screen.getScreenWidth();
        slotPos = new Point[n];
        labelPos = new Point[n];
        slotPos[0] = new Point(Utils.halfDistance(w, itemWidth), Screen.getTableHeight() - itemHeight - 2);
        if (n == 4) {
            // Side seats sit a third of the way down the space above the own seat's slot.
            slotPos[1] = new Point(2, (Screen.getTableHeight() - itemHeight) / 3);
            slotPos[2] = new Point(Utils.halfDistance(w, itemWidth), 2);
            // The right seat shares the left seat's height, so the two side seats face each other.
            slotPos[3] = new Point(w - itemWidth - 2, slotPos[1].y);
        } else {
            for (int i = 1; i < n; i++) {
                // seats after the own one run clockwise: left top, then right top
                slotPos[i] = new Point(i == 1 ? 2 : w - itemWidth - 2, 2);
            }
        }
        for (int i = 0; i < n; i++) {
            // The label sits on the bottom edge of its slot: a height of 40 and a label height of
            // 18 put it 22 px below the slot top.
            labelPos[i] = new Point(slotPos[i].x, slotPos[i].y + itemHeight - labelHeight);
        }
    }

    /** Paints the slot of seat. */
    public void paintSlot(Graphics g, PlayerSeat seat) {
        // The seat maps to a screen slot through the view's prevIndex; an index outside the slots
        // is not painted.
        int index = ((GameCanvasView) game.view).prevIndex(seat.seatIndex);
        if (index < 0 || index >= slotPos.length) {
            return;
        }
        Point p = slotPos[index];
        // The highlight is shown only while seatState is 1, on the place being chosen.
        boolean chosen = game.seatState == 1 && game.selectedPlace == index;
        GraphicsUtil.fillRectWithBorder(g, p.x, p.y, itemWidth, itemHeight,
                chosen ? 0xe06b1e : 0x0D4B7B, chosen ? 0xffffff : 0x5a9ec8);
        TextStyle f = TextStyle.getDefault();
        // the slot names its player, or who sits there before a game; the line below holds the seat's bubble
        String name = seat.player != null ? seat.player.name : seat.playerNick != null ? seat.playerNick : "";
        f.drawString(g, fit(f, name), p.x + 3, p.y + 2, 0xffffff);
        String status = seat.statusText;
        if (status != null && status.length() > 0) {
            Point l = labelPos[index];
            f.drawString(g, fit(f, status), l.x + 3, l.y + 1, 0xffff00);
        }
    }

    /** Cuts text to the slot width. */
    private static String fit(TextStyle f, String s) {
        // Drops one character at a time until the text fits within 3 px of each side; at least one
        // character is kept, even if it is too wide.
        while (s.length() > 1 && f.stringWidth(s) > itemWidth - 6) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
