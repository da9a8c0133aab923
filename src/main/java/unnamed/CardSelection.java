package unnamed;

import java.util.Vector;

/**
 * Tracks which cards in the current player's hand are selected; at most two may be selected.
 */
public final class CardSelection {

  public CardSelection(GameLogic game) {
    this.game = game;
  }

  /**
   * Toggles the focused card. Returns false once two cards are selected, or if two already were,
   * in which case nothing changes.
   */
  public final boolean toggleCard() {
    if (selectedCount >= 2) {
      return false;
    }
    SelectableCard focused = (SelectableCard)cards.elementAt(focusIndex);
    if (focused.selected) {
      focused.selected = false;
      // Deselecting the only selected card clears the first index; lastSelected is kept.
      if (selectedCount == 1) {
        firstSelected = -1;
      }
      selectedCount--;
    } else {
      focused.selected = true;
      selectedCount++;
      if (selectedCount == 1) {
        firstSelected = focusIndex;
      } else {
        lastSelected = focusIndex;
      }
    }
    // On the second pick the card loses its primary mark and the hint is cleared.
    if (selectedCount >= 2) {
      focused.primary = false;
      game.view.setHint("");
      return false;
    }
    showHint();
    return true;
  }

  /**
   * Shows exchange hints only in state 7: with two players, opponent then talon; otherwise left
   * then right, depending on whether a card is selected yet.
   */
  private void showHint() {
    if (game.gameState.state == 7) {
      if (game.gameState.playerCount == 2) {
        if (selectedCount <= 0) {
          game.view.setHint(Strings.get("_hintexchopp"));
        } else {
          game.view.setHint(Strings.get("_hintexchtalon"));
        }
      } else
      if (selectedCount <= 0) {
        game.view.setHint(Strings.get("_hintexchleft"));
      } else {
        game.view.setHint(Strings.get("_hintexchright"));
      }
    }
  }

  /**
   * Removes the focused card from the list; focusIndex is not moved, so the caller must reset it
   * before using it again.
   */
  public final void takeFocusedCard() {
    takenCard = (SelectableCard)cards.elementAt(focusIndex);
    cards.removeElementAt(focusIndex);
  }

  /**
   * Rebuilds the list from the current hand. A card is enabled only if it appears in the given
   * playable cards, and the first enabled card gets focus and the primary mark. If none matches,
   * focusIndex stays -1.
   */
  public final void init(Vector playableCards) {
    this.playableCards = playableCards;
    focusIndex = -1;
    firstSelected = -1;
    lastSelected = -1;
    selectedCount = 0;
    cards = new Vector();
    Vector hand = game.currentPlayer.hand;
    for (int i = 0; i < hand.size(); i++) {
      Card card = (Card)hand.elementAt(i);
      boolean enabled = playableCards.indexOf(card) != -1;
      boolean primary = false;
      if (enabled && focusIndex == -1) {
        focusIndex = i;
        primary = true;
      }
      cards.addElement(new SelectableCard(card, enabled, primary));
    }

    showHint();
  }

  public Vector cards;
  Vector playableCards;
  SelectableCard takenCard;
  int focusIndex;
  private int selectedCount;
  int firstSelected;
  int lastSelected;
  GameLogic game;
}
