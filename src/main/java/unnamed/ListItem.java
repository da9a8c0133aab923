/*
 * One entry per games-list row: a joined table, or a loadable game id.
 */
package unnamed;

final class ListItem {
    boolean isTable;
    Long tableId;
}
