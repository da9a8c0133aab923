/*
 * Lays out the table's card area and animates cards across it. The constructor loads the sprite
 * sheets and derives card sizes and a fixed grid of anchors: two columns and a centre column, top,
 * bottom and middle rows, four talon slots and one target per seat. The paint methods draw cards
 * at those anchors or at the current values of tween arrays. startMove, startDeal and startSlide
 * create the tweens, finishMove and anyMoverDone advance them once per tick and drop them when one
 * finishes, and isMoving only tests whether moveX exists. A separate half-width offset, advanced
 * by stepSlide, makes drawCard squeeze cards to show them turning.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class CardBoard {

  /**
   * Order matters here: the sheets must be loaded before the sizes are read, and seatPainter must
   * be set before initSeats reads its slot positions. cardWidth and cardHeight are static, so each
   * new board overwrites them for static readers such as ownSeatY.
   */
  CardBoard(GameLogic game) {
    moveX = null;
    moveY = null;
    returnX = null;
    returnY = null;
    slideX = null;
    slideY = null;
    rankImage = Resources.getImage(28);
    cardImage = Resources.getImage(27);
    miniCardImage = Resources.getImage(29);
    extraImage = Resources.getImage(30);
    this.game = game;
    seatPainter = ((GameCanvasView) game.view).seatPainter;
    cardWidth = cardImage.getFrameWidth();
    cardHeight = cardImage.getHeight();
    miniHeight = miniCardImage.getHeight();
    miniWidth = miniCardImage.getWidth();
    // With cardWidth 20 the step is 5 and stepSlide caps the offset at 9, so a flip runs 5, 9,
    // then back to 4 and 0, taking four ticks.
    slideStep = cardWidth / 4;
    pairShift = 2 * cardWidth;
    labelX = Utils.halfDistance(cardWidth, rankImage.getFrameWidth());
    // Splits the spare height into three equal gaps around the two labels; a card height of 30 and
    // a label height of 8 give (30 - 16) / 3 = 4. A zero result is raised to 1 so the labels keep
    // a pixel of margin.
    labelY = (cardHeight - 2 * rankImage.getFrameHeight(0)) / 3;
    if (labelY == 0) {
      labelY = 1;
    }
    initLayout();
    initSeats();
  }

  /**
   * Draws one card at x, y and skips all work when it lies outside the clip. rank -1 forces frame
   * 3 with no labels. Otherwise face selects the card frame, and suit picks the label colour set:
   * 0 and 1 share one set, 2 and 3 the other, and any other suit keeps the previous set. The top
   * label uses frame rank and the bottom label frame suit + 6, so suit 2 gives frame 8. With flip,
   * the squeezed form driven by slideOffset and slideDir is drawn.
   */
  final void drawCard(int suit, int rank, int face, boolean flip, int x, int y, Graphics g) {
    if (!GraphicsUtil.intersectsClip(g, new Rect(x, y, cardWidth, cardHeight))) {
      return;
    }
    if (rank != -1) {
      cardImage.setFrame(face);
    } else {
      cardImage.setFrame(3);
    }
    if (face == 3 || rank == -1) {
      cardImage.draw(g, x, y);
      return;
    }
    switch (suit) {
      case 0:
      case 1:
        rankImage.setColorSet(0);
        break;
      case 2:
      case 3:
        rankImage.setColorSet(1);
        break;
    }
    // Each half is clipped separately within the saved clip, which is restored afterwards so later
    // drawing is not cut off.
    if (flip) {
      // turning card: both halves are drawn separately, squeezed by the slide offset
      int clipX = g.getClipX();
      int clipY = g.getClipY();
      int clipWidth = g.getClipWidth();
      int clipHeight = g.getClipHeight();
      // While closing, slideDir is 1 and only the back is drawn. Once it reverses, the face is
      // narrowed the same way, its labels shifted toward the centre with it.
      if (slideDir == 1) {
        cardImage.setFrame(3);
        // The left half is clipped to x + offset .. x + w/2, with the image shifted right by the
        // offset; the right half below is clipped to x + w/2 .. x + w - offset, with the image
        // shifted left. With width 20 and offset 5 the card shows from x + 5 to x + 15: half its
        // width, still centred.
        g.clipRect(x + slideOffset, y, cardWidth / 2 - slideOffset, cardHeight);
        cardImage.draw(g, x + slideOffset, y);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRect(x + cardWidth / 2, y, cardWidth / 2 - slideOffset, cardHeight);
        cardImage.draw(g, x - slideOffset, y);
      } else {
        g.clipRect(x + slideOffset, y, cardWidth / 2 - slideOffset, cardHeight);
        cardImage.draw(g, x + slideOffset, y);
        rankImage.setFrame(rank);
        rankImage.draw(g, x + labelX + slideOffset, y + labelY);
        rankImage.setFrame(suit + 5 + 1);
        // The bottom label mirrors the top one: its top edge sits labelY, plus one pixel, above
        // the card's bottom edge, less the label height.
        rankImage.draw(g, x + labelX + slideOffset, (y + cardHeight) - labelY - rankImage.getFrameHeight(0) - 1);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.clipRect(x + cardWidth / 2, y, cardWidth / 2 - slideOffset, cardHeight);
        cardImage.draw(g, x - slideOffset, y);
        rankImage.setFrame(rank);
        rankImage.draw(g, (x + labelX) - slideOffset, y + labelY);
        rankImage.setFrame(suit + 5 + 1);
        rankImage.draw(g, (x + labelX) - slideOffset, (y + cardHeight) - labelY - rankImage.getFrameHeight(0) - 1);
      }
      g.setClip(clipX, clipY, clipWidth, clipHeight);
    } else {
      cardImage.draw(g, x, y);
      rankImage.setFrame(rank);
      rankImage.draw(g, x + labelX, y + labelY);
      rankImage.setFrame(suit + 5 + 1);
      rankImage.draw(g, x + labelX, (y + cardHeight) - labelY - rankImage.getFrameHeight(0) - 1);
    }
  }

  /**
   * shiftUp raises every row by half the height difference between a full card and a mini card.
   * The two rows stack with a 1 pixel gap and the two columns sit 3 pixels apart, centred. The
   * four talon slots are spaced cardWidth + 1 apart across a centred span of 4 * cardWidth + 3.
   */
  private void initLayout() {
    int shiftUp = (cardImage.getHeight() -
             miniCardImage.getHeight()) / 2;
    topY = Utils.halfDistance(Screen.getTableHeight(), cardHeight << 1) - shiftUp;
    bottomY = topY + cardHeight + 1;
    leftX = Utils.halfDistance(Screen.getScreenWidth(), (cardWidth << 1) + 3);
    rightX = leftX + cardWidth + 3;
    centerX = Utils.halfDistance(Screen.getScreenWidth(), cardWidth);
    middleY = Utils.halfDistance(Screen.getTableHeight(), cardHeight) - shiftUp;
    talonSlots = new Point[4];
    int slotX = Utils.halfDistance(Screen.getScreenWidth(), (cardWidth << 2) + 3);
    for (int i = 0; i < 4; i++) {
      talonSlots[i] = new Point(slotX, middleY);
      slotX += cardWidth + 1;
    }

  }

  /**
   * Seat 0 is the own seat, centred horizontally above the seat items. Each other seat's target
   * lies 2 pixels below its SeatPainter slot, centred for a mini card. The array length follows
   * game.maxPlayers.
   */
  final void initSeats() {
    int count = game.maxPlayers;
    seatPos = new Point[count];
    seatPos[0] = new Point(Utils.halfDistance(Screen.getScreenWidth(), cardWidth), ownSeatY());
    for (int i = 1; i < count; i++) {
      seatPos[i] = new Point(seatPainter.slotPos[i].x + Utils.halfDistance(SeatPainter.itemWidth, miniWidth), seatPainter.slotPos[i].y + SeatPainter.itemHeight + 2);
    }

  }

  /**
   * Paints the three trick cards. With two players, one group is drawn on each side, shifted by
   * pairShift, and the talon side decides which group shows faces. backsOnly draws backs only
   * unless a slide is in progress.
   */
  final void paintMoving(Graphics g, boolean backsOnly) {
    int shift = pairShift;
    int faceX1 = leftX;
    int faceX2 = rightX;
    int faceX3 = centerX;
    int faceTopY = topY;
    int faceBottomY = bottomY;
    int backX1 = leftX;
    int backX2 = rightX;
    int backX3 = centerX;
    int backY1 = topY;
    int backY3 = bottomY;
    int backY2 = topY;
    // Returning tweens override the back positions. The order in the return arrays is x1, x2, x3
    // and y1, y2, y3.
    if (returnX != null) {
      backX1 = returnX[0].getValue();
      backX2 = returnX[1].getValue();
      backX3 = returnX[2].getValue();
      backY1 = returnY[0].getValue();
      backY3 = returnY[2].getValue();
      backY2 = returnY[1].getValue();
    }
    // Move tweens already hold absolute positions that include the side offset, so shift drops to
    // 0 while the faces follow them.
    if (isMoving()) {
      shift = 0;
      faceX1 = moveX[0].getValue();
      faceX2 = moveX[1].getValue();
      faceX3 = moveX[2].getValue();
      faceTopY = moveY[0].getValue();
      faceBottomY = moveY[2].getValue();
    }
    boolean sliding = isSliding();
    // Two players have two groups of three: count 6 fills the left group and count - 3 = 3 the
    // right. In phase 3, count becomes visibleCount + 1, so visibleCount 3 shows three backs on
    // the left and one on the right.
    int count = game.gameState.playerCount == 2 ? 6 : 3;
    if (game.animationPhase == 3) {
      count = visibleCount + 1;
    }
    switch (game.gameState.playerCount) {
      case 2:
        if (backsOnly && !sliding) {
          drawBacks(g, leftX - pairShift, rightX - pairShift, centerX - pairShift, topY, topY, bottomY, count);
          drawBacks(g, leftX + pairShift, rightX + pairShift, centerX + pairShift, topY, topY, bottomY, count - 3);
          return;
        }
        // Side 2 puts the faces in the left group and side 5 in the right. The other group shows
        // backs at the return positions, and so do both groups for any other side.
        int side = game.gameState.engine.talon.getSide();
        if (side == 2) {
          drawFaces(g, sliding, faceX1 - shift, faceX2 - shift, faceX3 - shift, faceTopY, faceBottomY);
        } else {
          drawBacks(g, backX1 - shift, backX2 - shift, backX3 - shift, backY1, backY2, backY3, count);
        }
        if (side == 5) {
          drawFaces(g, sliding, faceX1 + shift, faceX2 + shift, faceX3 + shift, faceTopY, faceBottomY);
          return;
        } else {
          drawBacks(g, backX1 + shift, backX2 + shift, backX3 + shift, backY1, backY2, backY3, count);
          return;
        }

      default:
        if (backsOnly && !sliding) {
          drawBacks(g, leftX, rightX, centerX, topY, topY, bottomY, count);
        } else {
          drawFaces(g, sliding, faceX1, faceX2, faceX3, faceTopY, faceBottomY);
        }
        return;
    }
  }

  /**
   * Draws the four extra talon cards, in two-player games only, chosen by animationPhase. Phase 9
   * draws moving backs and phase 11 moving faces, both read from the first four move tweens. Phase
   * 12 draws faces in the talon slots and phase 10 turning faces there. Any other phase draws the
   * stacked backs from computeSlots. Phases 10 to 12 need at least four entries in extraCards.
   */
  final void paintCards(Graphics g) {
    if (game.gameState.playerCount != 2) {
      return;
    }
    Vector extraCards = game.gameState.engine.talon.extraCards;
    switch (game.animationPhase) {
      case 9:
        for (int i = 0; i < 4; i++) {
          drawCard(-1, -1, 3, false, moveX[i].getValue(), moveY[i].getValue(), g);
        }

        break;

      case 12:
        for (int i = 0; i < 4; i++) {
          GridPosition card = (GridPosition)extraCards.elementAt(i);
          drawCard(card.col, card.row, 0, false, talonSlots[i].x, talonSlots[i].y, g);
        }

        break;

      case 11:
        for (int i = 0; i < 4; i++) {
          GridPosition card = (GridPosition)extraCards.elementAt(i);
          drawCard(card.col, card.row, 0, false, moveX[i].getValue(), moveY[i].getValue(), g);
        }

        break;

      case 10:
        for (int i = 0; i < 4; i++) {
          GridPosition card = (GridPosition)extraCards.elementAt(i);
          drawCard(card.col, card.row, 0, true, talonSlots[i].x, talonSlots[i].y, g);
        }

        break;

      default:
        Point[] slots = computeSlots();
        for (int i = 0; i < slots.length; i++) {
          drawCard(-1, -1, 3, false, slots[i].x, slots[i].y, g);
        }

        break;
    }
  }

  /**
   * Builds four backs, each offset 2 pixels, at the left edge or, for side 2, right-aligned; the 3
   * * 2 term covers the last card's offset. A screen of 176 and a card of 20 give x from 146 to
   * 152, ending 4 pixels from the right edge. startMove and startSlide repeat this x for their
   * targets.
   */
  final Point[] computeSlots() {
    Point[] slots = new Point[4];
    int slotX = 4;
    if (game.gameState.engine.talon.getSide() == 2) {
      slotX = (Screen.getScreenWidth() -
                      cardWidth) -
                     4 - 3 * 2;
    }
    for (int i = 0; i < 4; i++) {
      slots[i] = new Point(slotX + (i << 1), middleY);
    }

    return slots;
  }

  /**
   * count 0 or below draws nothing, 1 draws the first card, 2 the first two, and 3 or more all
   * three.
   */
  private void drawBacks(Graphics g, int x1, int x2, int x3, int y1, int y2, int y3, int count) {
    if (count > 0) {
      drawCard(-1, -1, 3, false, x1, y1, g);
    }
    if (count >= 2) {
      drawCard(-1, -1, 3, false, x2, y2, g);
    }
    if (count >= 3) {
      drawCard(-1, -1, 3, false, x3, y3, g);
    }
  }

  /**
   * Needs at least three Card entries in the talon: the first two go on the top row and the third
   * on the bottom row.
   */
  private void drawFaces(Graphics g, boolean flip, int x1, int x2, int x3, int topRowY, int bottomRowY) {
    Vector faceCards = game.gameState.engine.talon.talon();
    Card first = (Card)faceCards.elementAt(0);
    drawCard(first.col, first.row, 0, flip, x1, topRowY, g);
    Card second = (Card)faceCards.elementAt(1);
    drawCard(second.col, second.row, 0, flip, x2, topRowY, g);
    Card third = (Card)faceCards.elementAt(2);
    drawCard(third.col, third.row, 0, flip, x3, bottomRowY, g);
  }

  /**
   * Returns where a played card lies. During a move it is the tween position at index, whatever
   * playerId is. Otherwise place is the player's relative place. With two active players, place 0
   * is bottom centre and the others top centre. With three, place 0 is bottom centre and places 1
   * to 3 are top left or top right. With more, the layout turns with the current player's relative
   * place.
   */
  final Point cardPosition(int playerId, int index) {
    if (isMoving()) {
      return new Point(moveX[index].getValue(), moveY[index].getValue());
    }
    int place = ((GameCanvasView)game.view).prevIndex(playerId);
    int activeCount = game.gameState.seats.getActiveCount();
    int x = centerX;
    int y = bottomY;
    if (activeCount == 2) {
      if (place > 0) {
        y = topY;
      }
    } else if (activeCount == 3) {
      if (place > 0) {
        y = topY;
      }
      if (place == 1) {
        x = leftX;
      } else if (place == 2) {
        x = rightX;
        // In a four-player game with three active players, place 2 moves to the left column when
        // the participant with id nextIndex(3) is still among the participants.
        if (game.players.size() == 4) {
          int nextId = ((GameCanvasView)game.view).nextIndex(3);
          Vector participants = game.gameState.seats.participants;
          for (int i = 0; i < participants.size(); i++) {
            Participant participant = (Participant)participants.elementAt(i);
            if (participant.id == nextId) {
              x = leftX;
              break;
            }
          }

        }
      } else if (place == 3) {
        x = rightX;
      }
    } else {
      int currentId = game.gameState.seats.current().id;
      // For example, in case 0 place 0 is bottom centre, 1 bottom left, 2 top centre and 3 bottom
      // right. The other cases rotate this, and some use the middle row.
      switch (((GameCanvasView) game.view).prevIndex(currentId)) {
        case 0:
          if (place == 1) {
            x = leftX;
          } else if (place == 3) {
            x = rightX;
          } else if (place == 2) {
            y = topY;
          }
          break;

        case 1:
          if (place == 0) {
            x = leftX;
          } else if (place == 2) {
            x = leftX;
            y = topY;
          } else if (place == 3) {
            x = rightX;
            y = middleY;
          }
          break;

        case 2:
          if (place == 1) {
            y = topY;
            x = leftX;
          } else if (place == 3) {
            y = topY;
            x = rightX;
          }
          break;

        case 3:
          if (place == 0) {
            x = rightX;
          } else if (place == 2) {
            x = rightX;
            y = topY;
          } else if (place == 1) {
            x = leftX;
            y = middleY;
          }
          break;
      }
    }
    return new Point(x, y);
  }

  final boolean isSliding() {
    return slideOffset != 0;
  }

  /** True while a talon flip is to run or runs. */
  final boolean hasPendingSlide() {
    return slideDir == 1 || slideOffset > 0;
  }

  /**
   * Called once per tick. While closing, the offset grows by slideStep; reaching cardWidth / 2 - 1
   * clamps it and reverses slideDir. When it falls to 0 the flip ends. Phase 10 then advances to
   * 12, so the faces stay in the talon slots; any other phase resumes waiting and clears the phase
   * to -1. A slideDir of 0 ends the flip on the first call.
   */
  final void stepSlide() {
    slideOffset += slideStep * slideDir;
    if (slideOffset >= cardWidth / 2 - 1 && slideDir == 1) {
      slideOffset = cardWidth / 2 - 1;
      slideDir = -1;
    } else if (slideOffset <= 0) {
      slideOffset = 0;
      if (game.animationPhase == 10) {
        game.animationPhase = 12;
      } else {
        game.setWaiting(true);
        game.animationPhase = -1;
      }
    }
    ((GameCanvasView)game.view).focusTable();
  }

  final boolean isMoving() {
    return moveX != null;
  }

  /**
   * Return tweens advance first but do not count towards completion; anyMoverDone alone decides.
   * Once any mover finishes, all four arrays are dropped together and isMoving turns false. After
   * that, state 7 sets phase 5, resumes waiting and re-enables input, while state 12 calls
   * onTrickShown.
   */
  final void finishMove(int time) {
    GameCanvasView view = (GameCanvasView)game.view;
    if (returnX != null) {
      for (int i = 0; i < 3; i++) {
        // Each position is reported to the view before and after its update, so both the old spot
        // and the new one are covered.
        view.focusPoint(returnX[i].getValue(), returnY[i].getValue());
        returnX[i].update(time);
        returnY[i].update(time);
        view.focusPoint(returnX[i].getValue(), returnY[i].getValue());
      }

    }
    if (!anyMoverDone(time)) {
      return;
    } else {
      moveX = null;
      moveY = null;
      returnX = null;
      returnY = null;
      switch (game.gameState.state) {
        case 7:
          game.animationPhase = 5;
          game.setWaiting(true);
          view.inputEnabled = true;
          break;

        case 12:
          game.onTrickShown();
          break;
      }
      return;
    }
  }

  /**
   * Advances every non-null move tween pair and returns true if any pair finished on this call,
   * counting a false update result as finished. Empty slots occur for participants without a
   * played card.
   */
  final boolean anyMoverDone(int time) {
    boolean done = false;
    if (isMoving()) {
      for (int i = 0; i < moveX.length; i++) {
        if (moveX[i] != null) {
          GameCanvasView view = (GameCanvasView) game.view;
          view.focusPoint(moveX[i].getValue(), moveY[i].getValue());
          // both tweens are always updated
          boolean xDone = !moveX[i].update(time);
          if (xDone & !moveY[i].update(time)) {
            done = true;
          }
          view.focusPoint(moveX[i].getValue(), moveY[i].getValue());
        }
      }

    }
    return done;
  }

  /**
   * Sends cards to the owner's seat with 700 ms tweens, with waiting and input off until
   * finishMove. In state 7 the owner is the active player, and the three talon cards move from the
   * side the talon gives. With two players, the opposite group also gets return tweens into the
   * stacked slots of computeSlots. In state 12 the owner is the trick winner, and each played card
   * starts from cardPosition. Any other state logs and creates nothing.
   */
  final void startMove() {
    game.setWaiting(false);
    GameCanvasView view = (GameCanvasView)game.view;
    view.inputEnabled = false;
    int players = game.gameState.playerCount;
    int ownerId;
    Point[] from;
    switch (game.gameState.state) {
      case 7:
        ownerId = game.gameState.seats.activePlayer;
        int side = game.gameState.engine.talon.getSide();
        if (players == 2) {
          returnX = new Tween[3];
          returnY = new Tween[3];
          Point[] start = new Point[3];
          int baseX = 4;
          if (side == 2) {
            baseX = (Screen.getScreenWidth() -
                         cardWidth) -
                        4 - 3 * 2;
            start[0] = new Point(leftX + pairShift, topY);
            start[1] = new Point(rightX + pairShift, topY);
            start[2] = new Point(centerX + pairShift, bottomY);
          } else {
            start[0] = new Point(leftX - pairShift, topY);
            start[1] = new Point(rightX - pairShift, topY);
            start[2] = new Point(centerX - pairShift, bottomY);
          }
          for (int i = 0; i < 3; i++) {
            int targetX = baseX + (i << 1);
            int targetY = middleY;
            returnX[i] = new Tween();
            returnX[i].start(2, start[i].x, targetX, 700);
            returnY[i] = new Tween();
            returnY[i].start(2, start[i].y, targetY, 700);
            view.focusPoint(start[i].x, start[i].y);
          }

        }
        from = new Point[3];
        int offset = 0;
        if (players == 2) {
          // Side 2 takes the left group, matching paintMoving, where side 2 shows faces on the
          // left; the returning backs above start from the right.
          offset = side == 2 ? -pairShift : pairShift;
        }
        from[0] = new Point(leftX + offset, topY);
        from[1] = new Point(rightX + offset, topY);
        from[2] = new Point(centerX + offset, bottomY);
        moveX = new Tween[3];
        moveY = new Tween[3];
        break;

      case 12:
        ownerId = game.gameState.trickWinner;
        Match match = game.gameState.seats;
        from = new Point[players];
        for (int i = 0; i < match.participants.size(); i++) {
          Participant participant = match.participant(i);
          if (participant.playedCard != null) {
            from[i] = cardPosition(participant.id, i);
          }
        }

        moveX = new Tween[players];
        moveY = new Tween[players];
        break;

      default:
        game.logger.error("Invalid game state when start moving cards: " + game.gameState.state);
        return;
    }
    Point target = seatPos[view.relativeIndex(ownerId)];
    int targetX = target.x;
    int targetY = target.y;
    for (int i = 0; i < from.length; i++) {
      if (from[i] != null) {
        moveX[i] = new Tween();
        moveX[i].start(2, from[i].x, targetX, 700);
        moveY[i] = new Tween();
        moveY[i].start(2, from[i].y, targetY, 700);
        view.focusPoint(from[i].x, from[i].y);
      }
    }

  }

  final void startDeal() {
    moveX = new Tween[4];
    moveY = new Tween[4];
    Point target = seatPos[((GameCanvasView)game.view).relativeIndex(game.gameState.trickWinner)];
    int targetX = target.x;
    int targetY = target.y;
    for (int i = 0; i < 4; i++) {
      moveX[i] = new Tween();
      moveX[i].start(2, talonSlots[i].x, targetX, 700);
      moveY[i] = new Tween();
      moveY[i].start(2, talonSlots[i].y, targetY, 700);
      ((GameCanvasView)game.view).focusPoint(talonSlots[i].x, talonSlots[i].y);
    }

  }

  /**
   * Returns the x that centres count cards and stores the chosen gap in spacing. The first gap
   * tried is 1, since spacing is decremented before the test. The gap keeps shrinking, below 0
   * into overlap, until the row fits. Screen 176, card 20, nine cards: gap 1 gives 188, gap 0
   * gives 180, and gap -1 gives 172, which fits.
   */
  int centerRow(int count) {
    int screenWidth = Screen.getScreenWidth();
    spacing = 2;
    int rowWidth;
    // shrink the gap until the row fits on screen
    do {
      spacing--;
      rowWidth = cardWidth * count + (count - 1) * spacing;
    } while (rowWidth > Screen.getScreenWidth());
    return Utils.halfDistance(screenWidth, rowWidth);
  }

  /**
   * Places the own card above the seat items with a 1 pixel gap. Because it reads the static
   * cardHeight, a board must be built first.
   */
  static int ownSeatY() {
    return Screen.getTableHeight() -
                    SeatPainter.itemHeight -
                     cardHeight - 1;
  }

  /**
   * Moves two cards with 1200 ms tweens from the active player: from the two top anchors when that
   * player is seat 0, otherwise from its seat target. In three- and four-player games the cards go
   * to the next and the previous player. With two players, one goes to the next player and one to
   * the talon stack x of computeSlots.
   */
  final void startSlide() {
    game.setWaiting(false);
    int players = game.gameState.playerCount;
    Point[] from = new Point[2];
    int seat = ((GameCanvasView)game.view).relativeIndex(game.gameState.seats.activePlayer);
    if (seat == 0) {
      from[0] = new Point(leftX, topY);
      from[1] = new Point(rightX, topY);
    } else {
      from[0] = seatPos[seat];
      from[1] = seatPos[seat];
    }
    Match match = game.gameState.seats;
    GameCanvasView view = (GameCanvasView)game.view;
    Point[] to = new Point[2];
    int activeId = match.activePlayer;
    int nextSeat = view.relativeIndex(match.nextPlayer(activeId));
    int prevSeat = view.relativeIndex(match.previousPlayer(activeId));
    switch (players) {
      case 3:
      case 4:
        to[0] = seatPos[nextSeat];
        to[1] = seatPos[prevSeat];
        break;

      case 2:
        to[0] = seatPos[nextSeat];
        int side = game.gameState.engine.talon.getSide();
        int slotX = 4;
        if (side == 2) {
          slotX = (Screen.getScreenWidth() -
                       cardWidth) -
                      4 - 3 * 2;
        }
        to[1] = new Point(slotX, middleY);
        break;
    }
    slideX = new Tween[2];
    slideY = new Tween[2];
    for (int i = 0; i < 2; i++) {
      slideX[i] = new Tween();
      slideX[i].start(2, from[i].x, to[i].x, 1200);
      slideY[i] = new Tween();
      slideY[i].start(2, from[i].y, to[i].y, 1200);
      ((GameCanvasView) game.view).focusPoint(from[i].x, from[i].y);
    }

  }

  final boolean isSlidingCards() {
    return slideX != null;
  }

  GameLogic game;
  Tween moveX[];
  Tween moveY[];
  /**
   * Set only by startMove in state 7 with two players, and dropped together with the move tweens
   * by finishMove.
   */
  private Tween returnX[];
  private Tween returnY[];
  Tween slideX[];
  Tween slideY[];
  public static int cardWidth;
  public static int cardHeight;
  static int miniWidth;
  public static int miniHeight;
  /**
   * +1 while a flip closes the card and -1 while it opens again; read by drawCard and stepSlide.
   */
  int slideDir;
  int slideStep;
  /**
   * Pixels by which each half of a turning card is narrowed, from 0 up to cardWidth / 2 - 1.
   */
  int slideOffset;
  /**
   * Last gap chosen by centerRow; it may be 0 or negative.
   */
  int spacing;
  private int pairShift;
  int stepCount;
  int visibleCount;
  private int labelX;
  private int labelY;
  int topY;
  int bottomY;
  int leftX;
  int rightX;
  private int centerX;
  private int middleY;
  Point talonSlots[];
  private Point seatPos[];
  SeatPainter seatPainter;
  private ImageSheet rankImage;
  private ImageSheet cardImage;
  ImageSheet miniCardImage;
  ImageSheet extraImage;
  int dealtCounts[];
}
