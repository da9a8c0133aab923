package unnamed;

/**
 * Hand card with selection state; primary marks the card that has the focus.
 */
public final class SelectableCard {

  public SelectableCard(Card card, boolean enabled, boolean primary) {
    this.card = card;
    this.enabled = enabled;
    this.primary = primary;
  }

  Card card;
  boolean selected;
  boolean enabled;
  boolean primary;
}
