package unnamed;

/**
 * A roster group update of the chat service; roster changes that carry one are not shown.
 */
public final class GroupInfo {
}
