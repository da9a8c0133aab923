/*
 * Declares GameStats as a final StatCounter subclass that adds no members.
 */
package unnamed;

public final class GameStats extends StatCounter
{
}
